package ctrip.android.basebusiness.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/** Stand-in for the host app's fragment helper: adds, stacks, removes and lists fragments of a screen. */
public class CtripFragmentExchangeController {

    public static void initFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        if (fragmentManager == null || fragment == null) {
            return;
        }
        fragmentManager.beginTransaction().add(android.R.id.content, fragment, tag).commitAllowingStateLoss();
    }

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        if (fragmentManager == null || fragment == null) {
            return;
        }
        fragmentManager.beginTransaction().add(android.R.id.content, fragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static ArrayList<Fragment> getAllFragments(FragmentActivity activity) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        if (activity != null) {
            fragments.addAll(activity.getSupportFragmentManager().getFragments());
        }
        return fragments;
    }

    private CtripFragmentExchangeController() {
    }
}
