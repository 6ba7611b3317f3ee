/*
 * Tab page that shows one list of contacts. onCreate takes the list as a parcelable array from the
 * "contact_list" argument, and onCreateView feeds it to a ContactsAdapter on an index fast-scroll
 * recycler view with a vertical linear layout. The floating button opens the add form through the
 * contacts manager, and the recycler's scroll listener is given that button. A static helper
 * shares a contact's text description through the system chooser.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.util.RecyclerScrollListener;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.List;

public class ContactTabFragment extends Fragment {

    @BindView(R.id.tab_fragment_recyclerView)
    IndexFastScrollRecyclerView recyclerView;

    @BindView(R.id.contacts_fab)
    FloatingActionButton fab;

    private Unbinder unbinder;

    private List<Contact> contacts;

    public static ContactTabFragment newInstance() {
        ContactTabFragment fragment = new ContactTabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate: with none this throws a NullPointerException, and
        // a missing key hands a null list to the adapter.
        contacts = getArguments().getParcelableArrayList("contact_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_tab_fragment, container, false);

        // Fills recyclerView and fab and wires the fab click; the unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        recyclerView = (IndexFastScrollRecyclerView) view.findViewById(R.id.tab_fragment_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setIndexBarTransparentValue(0.2f);
        // The listener is handed the floating button so scrolling the list can act on it.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(fab));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        ContactsAdapter adapter = new ContactsAdapter(contacts);
        recyclerView.setAdapter(adapter);
       return view;
    }

    @OnClick({R.id.contacts_fab})
    public void onContactAdd(){
        ContactsManager.getInstance().openAddForm();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields and the fab listener that bind set up in onCreateView.
        unbinder.unbind();
    }

    /**
     * Sends the contact's description as plain text. The subject is the share-subject string, a
     * space and the contact name, and the chooser lets the user pick the receiving app.
     */
    public static void shareContact(Contact contact, Context context) {
        StringBuilder details = new StringBuilder();
        details.append(contact.toDescription(context));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, details.toString());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.contact_share_subject) + " " + contact.getName());
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
    }
}
