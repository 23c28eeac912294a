/*
 * Connects the two buttons in SecessionFragment's view to its click methods and undoes this in
 * unbind. Each lookup throws if the view lacks the id, and DebouncingOnClickListener drops quick
 * repeat taps.
 */
package work.anzy.anan;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SecessionFragment_ViewBinding implements Unbinder {
    private SecessionFragment target;

    private View btnSecessionView;
    private View btnCancelSecessionView;

    public SecessionFragment_ViewBinding(SecessionFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnSecession, "method 'clickBtnSecession'");
        btnSecessionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtnSecession();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancelSecession, "method 'clickBtnCancelSecession'");
        btnCancelSecessionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtnCancelSecession();
            }
        });
    }

    @Override
    public void unbind() {
        // Bind and unbind must pair one to one, because a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        // The listeners capture the fragment directly, so nulling target alone would not release
        // it; clearing the listeners does.
        btnSecessionView.setOnClickListener(null);
        btnSecessionView = null;
        btnCancelSecessionView.setOnClickListener(null);
        btnCancelSecessionView = null;
    }
}
