package standin;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an NFC tag, a device. Its tags are the framework's mock tags; the two shadows below
 * take the place of the tag's radio, which Robolectric lacks, and keep the message written to each
 * tag, so that it can be read back and scanned. Writability and the maximum size come from the
 * tag's own extras, read by the framework's Ndef.
 */
public final class NfcTag {

    private static final Map<String, NdefMessage> messages = new HashMap<>();

    /** A tag that holds NDEF, writable or read-only, with room for maxSize bytes. */
    public static Tag ndef(int id, boolean writable, int maxSize) {
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE,
                writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return Tag.createMockTag(new byte[]{(byte) id}, new int[]{TagTechnology.NDEF},
                new Bundle[]{extras}, 0);
    }

    /** A tag without NDEF: one that can be formatted with a message, or one that can't. */
    public static Tag blank(int id, boolean formatable) {
        int tech = formatable ? TagTechnology.NDEF_FORMATABLE : TagTechnology.NFC_A;
        return Tag.createMockTag(new byte[]{(byte) id}, new int[]{tech}, new Bundle[]{new Bundle()}, 0);
    }

    /** The message last written to the tag, or null. */
    public static NdefMessage messageOn(Tag tag) {
        return messages.get(Arrays.toString(tag.getId()));
    }

    private static void write(TagTechnology tech, NdefMessage message) {
        if (!tech.isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        messages.put(Arrays.toString(tech.getTag().getId()), message);
    }

    @Implements(Ndef.class)
    public static class ShadowNdef extends ShadowBasicTagTechnology {
        @RealObject
        private Ndef ndef;

        @Implementation
        protected void writeNdefMessage(NdefMessage message) {
            write(ndef, message);
        }

        @Resetter
        public static void reset() {
            messages.clear();
        }
    }

    @Implements(NdefFormatable.class)
    public static class ShadowNdefFormatable extends ShadowBasicTagTechnology {
        @RealObject
        private NdefFormatable formatable;

        @Implementation
        protected void format(NdefMessage message) {
            write(formatable, message);
        }
    }
}
