/*
 * Binds SettingActivity's header views and wires btnBack and btnClose to clickBtnBack and
 * clickBtnClose, and unbind undoes this. Each lookup throws if the layout lacks the id, and
 * DebouncingOnClickListener drops quick repeat taps.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    private View btnBackView;
    private View btnCloseView;

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);

        View view;
        // btnBack is both a bound field and a click target, so one lookup serves both, and
        // castView throws if the view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'clickBtnBack'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
        btnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtnBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'clickBtnClose'");
        target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageView.class);
        btnCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtnClose();
            }
        });
    }

    @Override
    public void unbind() {
        SettingActivity t = target;
        if (t == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        // The activity's fields are cleared through t, since target is already null.
        t.headerTitle = null;
        t.btnBack = null;
        t.btnClose = null;

        // The listeners capture the activity directly, so clearing them is what releases it from
        // the two button views.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
    }
}
