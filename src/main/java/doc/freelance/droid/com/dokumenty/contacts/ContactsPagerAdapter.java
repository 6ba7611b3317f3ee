/*
 * Feeds the contact tabs to a ViewPager, with one page per title and each page's fragment taken
 * from a ContactTabFactory. Building an adapter calls ContactTabFactory.create, which clears the
 * factory's static fragment cache, so a new adapter loads every tab's contacts afresh.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ContactsPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] titles;
    private Context context;
    private ContactTabFactory tabFactory;

    public ContactsPagerAdapter(FragmentManager fm, String[] titles, Context context) {
        super(fm);
        this.titles = titles;
        this.context = context;
        tabFactory = ContactTabFactory.create(titles, context);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {

        // The factory returns its cached fragment for this position when it has one, so a page
        // requested again does not reload its contacts.
        return tabFactory.getTabFragment(position, context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
