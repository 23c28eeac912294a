/*
 * Shows a three-row profile menu inside SettingActivity and, when a row is tapped, swaps in the
 * matching profile screen. onCreateView inflates the layout, binds views, sets the activity's
 * header and back button and attaches ListAdapter. clickListItem maps rows 0, 1 and 2 to the
 * basic, detailed and my-profile fragments, so the row order in getView and clickListItem must
 * stay the same. onDestroyView releases the bindings made in onCreateView.
 */
package work.anzy.anan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

public class ProfileMenuFragment extends Fragment {

  @BindArray(R.array.profileOpenCds) String[]         profileOpenCds;
  @BindView(R.id.listView)   ListView        listView;

  private Unbinder            unbinder;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the view references bound in onCreateView so the fragment does not keep the
    // destroyed list view.
    unbinder.unbind();
  }


  @OnItemClick(R.id.listView)
  public void clickListItem(int position) {

    Fragment fragment = null;

    switch (position) {
      case 0:
        fragment = new BasicProfileFragment();
        break;
      case 1:
        fragment = new DetailedProfileFragment();
        break;
      case 2:
        fragment = new MyProfileFragment();
        break;
    }

    if (fragment != null) {
      // The new fragment replaces what is in R.id.container, and the transaction goes on the back
      // stack so that Back undoes the replacement.
      FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
      fragmentTransaction.replace(R.id.container, fragment);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragment = inflater.inflate(R.layout.setting_fragment, container, false);
    unbinder = ButterKnife.bind(this, fragment);
    // With no activity, the view is returned without a header change or an adapter, so the list
    // stays empty.
    if (getActivity() == null) {
      return fragment;
    }
    ((SettingActivity)getActivity()).setHeaderTitle(getString(R.string.headerMyProfile));
    ((SettingActivity)getActivity()).setBackButtonVisible(true);

    listView.setAdapter(new ListAdapter());
    return fragment;
  }


  public class ListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // Fixed at 3 to match the three cases handled in getView and clickListItem.
      return 3;
    }

    @Override
    public Object getItem(int position) {
      // Items carry no data, so the position itself serves as both the item and its id.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder viewHolder;

      // A recycled row already has its ViewHolder in its tag, so binding runs only when a row is
      // first inflated.
      if (convertView != null) {
        viewHolder = (ViewHolder)convertView.getTag();

      } else {
        convertView = getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
        viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
      }

      viewHolder.menuListIcon.setImageResource(R.drawable.menu_icon_my_profile);

      switch (position) {
        case 0:
          viewHolder.menuListHeadline.setText(R.string.menuListBasicProfile);
          break;

        case 1:
          viewHolder.menuListHeadline.setText(R.string.menuListDetailedProfile);
          break;

        case 2:
          viewHolder.menuListHeadline.setText(R.string.menuListViewProfile);
          break;

        default:
          return convertView;
      }

      // Cleared so that a recycled row does not keep value text from an earlier use.
      viewHolder.menuListValue.setText(null);
      return convertView;
    }

    public class ViewHolder {

      @BindView(R.id.menuListIcon) ImageView     menuListIcon;
      @BindView(R.id.menuListHeadline) TextView      menuListHeadline;
      @BindView(R.id.menuListValue) TextView      menuListValue;

      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }
    }
  }
}
