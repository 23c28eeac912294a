/*
 * Binds SecessionSelectFragment's radioGroup field and wires its btnSecession button to
 * clickBtnSecession, and unbind reverses both. Each lookup throws if the layout lacks the id or
 * the view has the wrong type.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SecessionSelectFragment_ViewBinding implements Unbinder {
    private SecessionSelectFragment target;

    private View btnSecessionView;

    public SecessionSelectFragment_ViewBinding(SecessionSelectFragment target, View source) {
        this.target = target;

        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btnSecession, "method 'clickBtnSecession'");
        btnSecessionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtnSecession();
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied into t before being nulled so the fragment's field can still be cleared
        // through it.
        SecessionSelectFragment t = target;
        if (t == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        // After this the fragment holds no reference to the group from the destroyed view.
        t.radioGroup = null;

        btnSecessionView.setOnClickListener(null);
        btnSecessionView = null;
    }
}
