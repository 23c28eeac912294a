/*
 * Shows one full-screen tutorial image, chosen by the page position that newInstance stores in the
 * arguments. onCreateView inflates and binds the layout and then sets the image. onDestroyView
 * releases the binding.
 */
package work.anzy.anan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

public class TutorialPageFragment extends Fragment {
    private Unbinder unbinder;

    @BindView(R.id.content)
    ImageView content;

    /**
     * Create new instance.
     *
     * @param position tutorial page
     * @return new instance
     */
    public static TutorialPageFragment newInstance(int position) {
        // Creating the fragment through this factory puts the position in the arguments, which
        // lets the framework restore it after recreation.
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreateView.
        args.putInt("ARG_POSITION", position);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Destroy view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ImageView reference when the view is destroyed; the fragment itself may
        // live on in the pager.
        this.unbinder.unbind();
    }


    /**
     * Create view.
     *
     * @param inflater           layout inflater
     * @param container          view container
     * @param savedInstanceState saved instance state
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_page_fragment, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        // Without arguments the image is left unset.
        if (args != null) {
            int position = args.getInt("ARG_POSITION", 0);
            switch (position) {
                case 0:
                    content.setImageResource(R.drawable.tutorial_01);
                    break;
                case 1:
                    content.setImageResource(R.drawable.tutorial_02);
                    break;
                case 2:
                    content.setImageResource(R.drawable.tutorial_03);
                    break;
                // A position outside 0 to 2 leaves the ImageView without an image.
                default:

            }
        }

        return view;
    }

}
