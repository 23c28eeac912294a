package work.anzy.anan;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import o0.b_2;
import o0.c_2;

/**
 * Binds radioGroup and the next button. unbind clears the field, so the fragment no longer holds
 * its view.
 */
public class SecessionSelectFragment_ViewBinding implements Unbinder {
    private SecessionSelectFragment target;

    private View btnSecessionView;

    public SecessionSelectFragment_ViewBinding(SecessionSelectFragment target, View source) {
        this.target = target;

        target.radioGroup = c_2.c(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);

        View view;
        view = c_2.b(source, R.id.btnSecession, "method 'clickBtnSecession'");
        btnSecessionView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View p0) {
                target.clickBtnSecession();
            }
        });
    }

    @Override
    public void unbind() {
        SecessionSelectFragment t = target;
        // A second unbind throws, so each bind must pair with exactly one unbind.
        if (t == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        t.radioGroup = null;

        btnSecessionView.setOnClickListener(null);
        btnSecessionView = null;
    }
}
