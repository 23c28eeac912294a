/*
 * Builds the settings menu as a ListView whose rows map to fixed row ids 0 to 13. When
 * AppController's restrictedMode is set or inviteAvailable is false, the adapter shows 12 rows,
 * and getView and clickListItem both shift the position by 2, so a row id has the same look and
 * action in either layout. Row ids 1, 5 and 9 are drawn blank with no arrow and do nothing on tap.
 * Taps on the other rows put a fragment on the back stack or open ProvisionalTermsActivity, and
 * the profile row may show SettingActivity's make-profile dialog instead.
 */
package work.anzy.anan;

import android.content.Context;
import android.content.Intent;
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

/**
 * Settings menu. It shows 14 rows, or 12 when the invite rows are hidden. Each row opens a
 * fragment, opens ProvisionalTermsActivity, or does nothing.
 */
public class SettingFragment extends Fragment {
    private Unbinder unbinder;
    /**
     * Application context, set in onCreateView and used to read shared preferences.
     */
    private Context context;
    private ApiService apiService;
    private ListAdapter adapter;
    /**
     * Source of restrictedMode and inviteAvailable, which decide the row count and the position
     * shift; it is set in onCreateView before the adapter is created.
     */
    private AppController appController;
    @BindArray(R.array.crossingFlags)
    String[] crossingFlags;
    @BindArray(R.array.openLocations)
    String[] openLocations;
    private final int defaultValue = 0;
    /**
     * crossingFlag and openLocation are read from the PREFS preferences in onCreateView.
     */
    private int crossingFlag;
    private int openLocation;

    public class ListAdapter extends BaseAdapter {
        /**
         * Holds one row's views; it is created only for a freshly inflated row and stored as that
         * row's tag, so recycled rows skip the view lookups.
         */
        public class ViewHolder {
            @BindView(R.id.menuListIcon)
            ImageView menuListIcon;

            @BindView(R.id.menuListHeadline)
            TextView menuListHeadline;

            @BindView(R.id.menuListValue)
            TextView menuListValue;

            @BindView(R.id.menuListArrow)
            TextView menuListArrow;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        @Override
        public int getCount() {
            // 12 rows when restrictedMode is set or invites are unavailable. getView and
            // clickListItem then add 2 to the position, so rows 0 and 1 never appear.
            return appController.restrictedMode || !appController.inviteAvailable ? 12 : 14;
        }

        @Override
        public Object getItem(int position) {
            // The position itself, boxed as an Integer, serves as the item, since the adapter has
            // no backing list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh;
            if (view != null) {
                vh = (ViewHolder) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
                vh = new ViewHolder(view);
                view.setTag(vh);
            }

            // Without the invite code rows the list starts at row 2
            int rowId = appController.restrictedMode || !appController.inviteAvailable ? position + 2 : position;
            // For example, with 12 rows position 0 becomes row id 2, the profile row, while with
            // 14 rows position 0 is row id 0, the invite code row.
            switch (rowId) {
                // Reached by row ids 1, 5 and 9; for example, with 12 rows position 3 maps to row
                // id 5. Every view is reset because a recycled row may still show another row's
                // icon, text and arrow, and setImageResource(0) clears the icon.
                default:
                    vh.menuListIcon.setImageResource(0);
                    vh.menuListHeadline.setText("");
                    vh.menuListValue.setText("");
                    vh.menuListArrow.setVisibility(View.GONE);
                    break;

                case 0:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 10:
                case 11:
                case 12:
                case 13:
                    // The inner switch sets only the icon and headline. Every row id in the outer
                    // list has a case here, and the shared lines after it hide the value and show
                    // the arrow.
                    switch (rowId) {
                        case 0:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_invite);
                            vh.menuListHeadline.setText(R.string.menuListInviteCode);
                            break;

                        case 2:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_my_profile);
                            vh.menuListHeadline.setText(R.string.menuListProfile);
                            break;

                        case 3:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_data_move);
                            vh.menuListHeadline.setText(R.string.menuListRegistMailAddress);
                            break;

                        case 4:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_data_move);
                            vh.menuListHeadline.setText(R.string.menuListSucceed);
                            break;

                        case 6:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_info);
                            vh.menuListHeadline.setText(R.string.menuListTerms);
                            break;

                        case 7:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_info);
                            vh.menuListHeadline.setText(R.string.menuListPrivacy);
                            break;

                        case 8:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_info);
                            vh.menuListHeadline.setText(R.string.menuListLaw);

                            break;

                        case 10:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_contact);
                            vh.menuListHeadline.setText(R.string.menuListInquiry);
                            break;

                        case 11:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_withdrawal);
                            vh.menuListHeadline.setText(R.string.menuListSecession);
                            break;

                        case 12:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_pass_other);
                            vh.menuListHeadline.setText(R.string.headerCrossingSetting);
                            break;

                        case 13:
                            vh.menuListIcon.setImageResource(R.drawable.menu_icon_help);
                            vh.menuListHeadline.setText(R.string.headerHelp);
                            break;
                    }
                    vh.menuListValue.setVisibility(View.GONE);
                    // The arrow must be turned back on here because the default branch may have
                    // hidden it on this recycled view.
                    vh.menuListArrow.setVisibility(View.VISIBLE);
                    break;
            }

            return view;
        }
    }

    @OnItemClick
    public void clickListItem(int position) {
        // Both stay null unless a case below picks a fragment, and a null transaction means
        // nothing is committed.
        FragmentTransaction transaction = null;
        Fragment nextFragment = null;
        // Without the invite code rows the list starts at row 2
        int rowId = appController.restrictedMode || !appController.inviteAvailable ? position + 2 : position;
        if (getActivity() == null) {return;}
        switch (rowId) {
            case 0:
                transaction = getParentFragmentManager().beginTransaction();
                nextFragment = new InviteCodeFragment();
                break;

            case 2: {
                // SecessionFragment sets REGIST_CD to 1 after a successful deletion; with that
                // value the profile is not opened and the make-profile dialog is shown instead.
                int registCd = AppUtils.getSharedInt(context, "PREFS", "REGIST_CD");
                if (registCd == 1) {
                    ((SettingActivity) getActivity()).showMakeProfileDialog();
                } else {
                    transaction = getParentFragmentManager().beginTransaction();
                    nextFragment = new MyProfileFragment();
                }
                break;
            }

            case 3:
                transaction = getParentFragmentManager().beginTransaction();
                nextFragment = new MailAddressFragment();
                break;

            case 4:
                transaction = getParentFragmentManager().beginTransaction();
                nextFragment = new SucceedFragment();
                break;

            case 6: {
                Intent i;
                i = new Intent(getActivity(), ProvisionalTermsActivity.class);
                // articleCd 0, 1 and 2 go with row ids 6, 7 and 8; these rows start an activity
                // and commit no transaction.
                i.putExtra("articleCd", 0);
                startActivity(i);
                break;
            }

            case 7: {
                Intent i;
                i = new Intent(getActivity(), ProvisionalTermsActivity.class);
                i.putExtra("articleCd", 1);
                startActivity(i);
                break;
            }

            case 8: {
                Intent i;
                i = new Intent(getActivity(), ProvisionalTermsActivity.class);
                i.putExtra("articleCd", 2);
                startActivity(i);

                break;
            }

            case 10:
                transaction = getParentFragmentManager().beginTransaction();
                nextFragment = new InquiryFragment();
                break;

            case 11:
                transaction = getParentFragmentManager().beginTransaction();
                nextFragment = new SecessionSelectFragment();
                break;

            case 12:
                transaction = getParentFragmentManager().beginTransaction();
                nextFragment = new CrossingSettingFragment();
                break;

            case 13:
                transaction = getParentFragmentManager().beginTransaction();
                nextFragment = new ArticleFragment();
                break;
        }
        // Row ids 1, 5 and 9, the three activity rows and the dialog case of row 2 leave
        // transaction null and end here without a commit.
        if (transaction != null) {
            transaction.replace(R.id.container, nextFragment);
            // Added to the back stack so SettingActivity.clickBtnBack pops back to this menu
            // instead of leaving for MainActivity.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; the fragment can outlive its view and binds
        // again on the next onCreateView.
        unbinder.unbind();
    }

    /**
     * Filled by the bind call in onCreateView, before the adapter is set on it.
     */
    @BindView(R.id.listView)
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // When getActivity() is null, appController and the adapter stay unset and the list shows nothing.
        if (getActivity() == null) {return view;}
        appController = (AppController) getActivity().getApplication();
        apiService = appController.getApiService();
        context = getActivity().getApplicationContext();
        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerSetting));
        ((SettingActivity) getActivity()).setBackButtonVisible(false);
        crossingFlag = AppUtils.getSharedInt(context, "PREFS", "CROSSING_FLAG");
        openLocation = AppUtils.getSharedInt(context, "PREFS", "OPEN_LOCATION");

        // The adapter reads restrictedMode and inviteAvailable on each getCount and getView call
        // rather than storing them.
        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        return view;
    }
}
