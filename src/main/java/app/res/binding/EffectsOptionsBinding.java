/*
 * Binds an already-inflated view tree to typed fields for frame, audio, camera and resolution
 * controls. bind looks up each child by id in a fixed order, stops at the first one missing and
 * throws with that id's name; otherwise it builds the binding with the root itself as bottomSheet.
 * The object is a one-time snapshot of view references and holds no other state.
 */
package app.res.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.permissions.ViewIds;

public final class EffectsOptionsBinding {
    @NonNull
    public final TextView btnAddFrame;

    @NonNull
    public final AppCompatCheckBox audioSwitch;

    @NonNull
    public final TextView btnSwitchCamera;

    @NonNull
    public final ConstraintLayout bottomSheet;

    @NonNull
    public final RadioButton lowResButton;

    @NonNull
    public final RadioButton mediumResButton;

    @NonNull
    public final RadioButton highResButton;

    @NonNull
    public final RadioGroup resolutionGroup;

    /**
     * Arguments map to fields by position, so any reordering of parameters here must match the
     * call in bind.
     */
    public EffectsOptionsBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView firstLabel,
    @NonNull AppCompatCheckBox checkBox, @NonNull TextView secondLabel, @NonNull ConstraintLayout layout,
    @NonNull RadioButton firstRadio, @NonNull RadioButton secondRadio, @NonNull RadioButton thirdRadio,
    @NonNull RadioGroup radioGroup) {
        this.btnAddFrame = firstLabel;
        this.audioSwitch = checkBox;
        this.btnSwitchCamera = secondLabel;
        this.bottomSheet = layout;
        this.lowResButton = firstRadio;
        this.mediumResButton = secondRadio;
        this.highResButton = thirdRadio;
        this.resolutionGroup = radioGroup;
    }

    @NonNull
    public static EffectsOptionsBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labeled block skips the return and reaches the throw below, with id
        // still holding the lookup that failed.
        missingId: {
            id = ViewIds.btnAddFrame;
            TextView firstLabel = rootView.findViewById(id);
            if (firstLabel == null) {
                break missingId;
            }

            id = ViewIds.audioSwitch;
            AppCompatCheckBox checkBox = rootView.findViewById(id);
            if (checkBox == null) {
                break missingId;
            }

            id = ViewIds.btnSwitchCamera;
            TextView secondLabel = rootView.findViewById(id);
            if (secondLabel == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout or this cast throws ClassCastException;
            // no lookup is made for it, so it cannot fail the id check.
            ConstraintLayout layout = (ConstraintLayout) rootView;

            id = ViewIds.lowResButton;
            RadioButton firstRadio = rootView.findViewById(id);
            if (firstRadio == null) {
                break missingId;
            }

            id = ViewIds.mediumResButton;
            RadioButton secondRadio = rootView.findViewById(id);
            if (secondRadio == null) {
                break missingId;
            }

            id = ViewIds.highResButton;
            RadioButton thirdRadio = rootView.findViewById(id);
            if (thirdRadio == null) {
                break missingId;
            }

            id = ViewIds.resolutionGroup;
            RadioGroup radioGroup = rootView.findViewById(id);
            if (radioGroup == null) {
                break missingId;
            }

            // The root is cast again for the first argument; both casts refer to the same object.
            return new EffectsOptionsBinding((ConstraintLayout) rootView, firstLabel, checkBox, secondLabel, layout,
                    firstRadio, secondRadio, thirdRadio, radioGroup);
        }
        // Converts the id that failed into its resource name so the exception says which view the
        // layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
