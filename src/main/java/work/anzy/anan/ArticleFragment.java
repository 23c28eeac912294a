/*
 * Shows help articles fetched from the API as a list, followed by three fixed rows: a blank
 * spacer, an inquiry entry and a withdrawal entry. Tapping a row opens the article detail, inquiry
 * or withdrawal screen in the container and adds it to the back stack. The response is
 * tab-separated text split into rows, and each row of three or more cells becomes one item. The
 * hosting activity must be a SettingActivity, because the fragment casts to it for the header,
 * back button and error dialog.
 */
package work.anzy.anan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragment extends Fragment {

    @BindView(R.id.listView)
    ListView listView;

    private Unbinder unbinder;
    private ApiService apiService;
    private ListAdapter adapter;
    private Context context;
    /**
     * This list belongs to the fragment, not the view, so it survives onDestroyView. The adapter
     * is given this same list object, so adding to it and then notifying the adapter updates the
     * display.
     */
    private final List<ArticleItem> articles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.setting_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Without an activity, the adapter, API service and context are never set, and the view is
        // returned empty.
        if (getActivity() == null) return view;
        apiService = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();

        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerHelp));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        adapter = new ListAdapter(getActivity(), R.layout.menu_list_item, articles);
        listView.setAdapter(adapter);

        // When the view is rebuilt after returning from the back stack, items loaded earlier are
        // still here, so the request is skipped.
        if (articles.size() == 0) {
            loadArticles();
        }

        return view;
    }

    // データの読み込み
    private void loadArticles() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        // The request sends the one-time key stored under "PREFS" in shared preferences. The
        // callbacks run later, which is why each one first checks that the fragment is still
        // attached.
        apiService.getHelpContents(AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    // Splits the body into rows of cells; addArticles then turns these into list
                    // items.
                    ArrayList<ArrayList<String>> rows = AppUtils.splitTsvRows(response.body());
                    addArticles(rows);
                    AppUtils.dismissProgressDialog();
                } else {
                    ((SettingActivity) getActivity()).showErrorDialog();
                }
            }
        });

    }

    // データの保存
    private void addArticles(ArrayList<ArrayList<String>> rows) {
        // Only rows with more than one cell are read, and cell 0 is checked only for "FAILED". For
        // example, the row ["1","Q","A"] adds an item with title "Q" and content "A".
        int rowSize = rows.size();
        for (int i = 0; i < rowSize; i++) {
            ArrayList<String> row = rows.get(i);
            if (row.size() > 1) {
                // A FAILED row shows its second cell as the error message and stops the loop, so
                // the rows after it are not read.
                if (row.get(0).equals("FAILED")) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showAlertDialog(getActivity(), R.string.dialogError, row.get(1), R.string.dialogOk);
                    return;
                }
                ArticleItem article = new ArticleItem();
                article.title = row.get(1);
                article.content = row.get(2);
                articles.add(article);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listView field and its click listener; the loaded articles stay for the next
        // view.
        unbinder.unbind();
    }

    @OnItemClick(R.id.listView)
    public void clickListItem(int position) {
        // Positions at or past the article count are the fixed rows. With 4 articles, position 5
        // gives offset 1 (inquiry), position 6 gives offset 2 (withdrawal), and position 4 gives
        // offset 0, the blank row, which does nothing.
        if (articles.size() <= position) {
            int selectItem = position - articles.size();
            FragmentTransaction transaction;
            switch (selectItem) {
                case 1:
                    transaction = getParentFragmentManager().beginTransaction();
                    InquiryFragment inquiryFragment = new InquiryFragment();
                    transaction.replace(R.id.container, inquiryFragment);
                    // The back stack entry lets Back return to this list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return;
                case 2:
                    transaction = getParentFragmentManager().beginTransaction();
                    SecessionSelectFragment secessionSelectFragment = new SecessionSelectFragment();
                    transaction.replace(R.id.container, secessionSelectFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return;
            }
            return;
        }
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
        // The detail screen reads the item through the "title" and "content" argument keys.
        Bundle args = new Bundle();
        args.putString("title", articles.get(position).title);
        args.putString("content", articles.get(position).content);
        articleDetailFragment.setArguments(args);
        transaction.replace(R.id.container, articleDetailFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public class ListAdapter extends ArrayAdapter<ArticleItem> {
        public ListAdapter(Context context, int resource, List<ArticleItem> objects) {
            super(context, resource, objects);
        }

        public long getItemId(int position) {
            return position;
        }

        // 記事の後に空行・お問い合わせ・退会の3行
        public int getCount() {
            // Reads the outer articles list, which is the same object the adapter was built with.
            // The 3 extra positions are drawn by the fixed-row branch of getView.
            return articles.size() + 3;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Recycled rows keep their holder in the view tag. Since one row view can show an
            // article or a fixed row, each branch below sets the icon, headline and arrow again so
            // nothing is left over from its earlier use.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            if (articles.size() <= position) {
                int selectItem = position - articles.size();
                switch (selectItem) {
                    case 1:
                        holder.menuListIcon.setImageResource(R.drawable.menu_icon_contact);
                        holder.menuListHeadline.setText(R.string.menuListInquiry);
                        holder.menuListArrow.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.menuListIcon.setImageResource(R.drawable.menu_icon_withdrawal);
                        holder.menuListHeadline.setText(R.string.menuListSecession);
                        holder.menuListArrow.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        // Resource 0 clears the image, and with the arrow gone this row serves
                        // only as a spacer.
                        holder.menuListIcon.setImageResource(0);
                        holder.menuListHeadline.setText("");
                        holder.menuListArrow.setVisibility(View.GONE);
                        break;
                }
                return view;
            }

            ArticleItem article = getItem(position);
            if (article == null) return view;

            holder.menuListIcon.setImageResource(R.drawable.menu_icon_help);
            holder.menuListHeadline.setText(article.title);
            holder.menuListArrow.setVisibility(View.VISIBLE);
            return view;
        }

        public class ViewHolder {
            @BindView(R.id.menuListIcon)
            ImageView menuListIcon;
            @BindView(R.id.menuListHeadline)
            TextView menuListHeadline;
            @BindView(R.id.menuListArrow)
            TextView menuListArrow;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Holds one parsed row: the title is shown in the list, and the content is passed only to the
     * detail screen.
     */
    private static class ArticleItem {
        String title;
        String content;
    }
}
