package app.timesheet.nfc.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base fragment that keeps a reference to the host activity's action bar.
 */
public abstract class BaseActionBarFragment extends Fragment {

    public ActionBar actionBar;

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // The cast throws ClassCastException unless the object is an AppCompatActivity.
        actionBar = ((AppCompatActivity) g()).getSupportActionBar();
    }

    public void setTitleRes(int resId) {
        // Throws NullPointerException if the host has no support action bar.
        actionBar.b(resId);
    }

}
