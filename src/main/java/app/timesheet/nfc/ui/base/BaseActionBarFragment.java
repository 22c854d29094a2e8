/*
 * Keeps the host activity's support action bar so subclasses can set its title.
 */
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppCompatActivity, or this cast fails.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void setTitleRes(int resId) {
        // Works only after onActivityCreated has set actionBar.
        actionBar.setTitle(resId);
    }

}
