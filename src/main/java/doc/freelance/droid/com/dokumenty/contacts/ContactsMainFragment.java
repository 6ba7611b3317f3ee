/*
 * Top-level contacts screen with three tabs: training center, crewing agency and other. The tabs
 * live in a view pager driven by ContactsPagerAdapter and linked to a TabLayout owned by the
 * activity. On creation it sets the manager's list mode, resets the remembered tab to -1 and
 * schedules the list help image for later. It also registers a back-stack listener that rebuilds
 * the pages whenever the fragment tagged "contact_list" is a ContactsMainFragment. On resume and
 * after each rebuild, the pager returns to the tab stored in ContactsManager.lastContactType.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;

import java.util.Arrays;

public class ContactsMainFragment extends Fragment {
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Found in the activity's layout, not in this fragment's view, and made visible each time the
     * view is created.
     */
    TabLayout tabLayout;
    private Unbinder unbinder;
    @BindString(R.string.contacts_training_center)
    String trainingCenter;
    @BindString(R.string.contacts_crewing_agency)
    String crewingAgency;
    @BindString(R.string.contacts_other)
    String other;
    private String[] tabTitles;
    private ContactsPagerAdapter pagerAdapter;
    public static ContactsMainFragment newInstance() {
        ContactsMainFragment fragment = new ContactsMainFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactsManager.getInstance().setModeList();
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The fragment is looked up by tag on each change, so this acts on whichever
                // ContactsMainFragment is tagged "contact_list". It does nothing when the manager
                // is gone, the tag is missing or the tagged fragment is of another type.
                FragmentManager fMng = getFragmentManager();
                if (fMng != null) {

                    Fragment currentFragment = fMng.findFragmentByTag("contact_list");
                    if(currentFragment != null && currentFragment instanceof ContactsMainFragment) {
                        refreshPages();
                    }
                }
            }
        });
        // -1 means no tab was recorded; onResume and refreshPages then leave the pager's current
        // page as it is.
        ContactsManager.lastContactType = -1;
        showHelp();
    }

    public ContactsMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.contacts_main, container, false);
        tabLayout = (TabLayout)getActivity().findViewById(R.id.TabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        // Binding has to come before building tabTitles, because it fills viewpager and the three
        // title strings.
        unbinder = ButterKnife.bind(this, view);
        // This order fixes the tab indexes: 0 training center, 1 crewing agency, 2 other.
        // lastContactType is used as an index into them, so a value of 1 selects the crewing
        // agency tab.
        tabTitles = Arrays.asList(trainingCenter, crewingAgency, other).toArray(new String[0]);
        pagerAdapter = new ContactsPagerAdapter(getChildFragmentManager(), tabTitles, getActivity());
        tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.backgroundGrey), ContextCompat.getColor(getActivity(), R.color.white));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.contact_tab_underline));
        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        viewpager.setAdapter(pagerAdapter);
        // The tabs take their titles from the adapter once the pager is linked.
        tabLayout.setupWithViewPager(viewpager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reselects the tab recorded in lastContactType, if one was recorded.
        if(ContactsManager.lastContactType != -1) {
            viewpager.setCurrentItem(ContactsManager.lastContactType);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Rebuilds the pages by installing a fresh adapter on the pager, then reselects the remembered
     * tab. It does nothing until onCreateView has created both the adapter and the pager.
     */
    public void refreshPages(){
        if(pagerAdapter != null && viewpager != null) {
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter = new ContactsPagerAdapter(getChildFragmentManager(), tabTitles, getActivity());
            viewpager.setAdapter(pagerAdapter);
            if(ContactsManager.lastContactType != -1) {
                viewpager.setCurrentItem(ContactsManager.lastContactType);
            }
        }
    }

    /**
     * Uses the later-scheduling call, unlike the add and view screens, which schedule their help
     * images directly.
     */
    private void showHelp() {
        MainActivity activity = ((MainActivity)getActivity());
        if(activity != null && activity.adController != null) {
            activity.adController.scheduleDisplayLater(R.drawable.help_contact_list);
        }
    }

}
