package work.anzy.anan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One help article, opened from ArticleFragment with the String arguments "title" and "content".
 * The title goes to the SettingActivity header and above the text; the content scrolls below it.
 */
public class ArticleDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_detail_fragment, container, false);
        // Empty defaults leave the views and header blank, rather than null, when no arguments are
        // given.
        String title = "";
        String content = "";
        if (getArguments() != null) {
            title = getArguments().getString("title", "");
            content = getArguments().getString("content", "");
        }
        ((TextView) view.findViewById(R.id.articleTitle)).setText(title);
        ((TextView) view.findViewById(R.id.articleContent)).setText(content);

        // Without an activity the header can't be set. The cast means the host must be
        // SettingActivity, or it throws.
        if (getActivity() == null) return view;
        ((SettingActivity) getActivity()).setHeaderTitle(title);
        ((SettingActivity) getActivity()).setBackButtonVisible(true);
        return view;
    }
}
