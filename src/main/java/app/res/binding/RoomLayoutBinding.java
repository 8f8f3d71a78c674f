/*
 * Binds the room screen layout, a CoordinatorLayout root, to typed references for its navigation
 * and control buttons, noise checkbox, camera options sheet, effects carousel and video call view.
 * inflate builds the tree without attaching, optionally adds it to parent, then hands it to bind.
 * bind looks up each child by id in field order, delegates the camera sheet subtree to
 * EffectsOptionsBinding.bind, and throws a NullPointerException naming the first id it cannot
 * find. The resulting object only holds references fetched once at bind time.
 */
package app.res.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.fenriro.fes.room.sdk.ui.VideoCallView;
import com.fenriro.fes.room.sdk.widget.carousel.EffectsCarouselView;

import app.permissions.ViewIds;
import app.permissions.ResLayouts;

public final class RoomLayoutBinding {
    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final AppCompatImageView btnBack;

    @NonNull
    public final AppCompatImageView btnChat;

    @NonNull
    public final AppCompatImageView btnAddUser;

    @NonNull
    public final AppCompatImageView btnCamera;

    @NonNull
    public final AppCompatImageView btnEffects;

    @NonNull
    public final AppCompatImageView btnChatGroup;

    @NonNull
    public final AppCompatCheckBox noiseCheckBox;

    @NonNull
    public final EffectsOptionsBinding cameraBottomSheet;

    @NonNull
    public final EffectsCarouselView effectsCarouselView;

    @NonNull
    public final VideoCallView videoCallView;

    /**
     * Parameters map to fields by position in bind's lookup order; the six image arguments become
     * the back, chat, add-user, camera, effects and chat-group buttons.
     */
    public RoomLayoutBinding(@NonNull CoordinatorLayout root,
    @NonNull AppCompatImageView firstImage,
    @NonNull AppCompatImageView secondImage,
    @NonNull AppCompatImageView thirdImage,
    @NonNull AppCompatImageView fourthImage,
    @NonNull AppCompatImageView fifthImage,
    @NonNull AppCompatImageView sixthImage,
    @NonNull AppCompatCheckBox checkBox,
    @NonNull EffectsOptionsBinding effectsOptions,
    @NonNull EffectsCarouselView effectsCarousel,
    @NonNull VideoCallView videoCallView) {
        this.root = root;
        this.btnBack = firstImage;
        this.btnChat = secondImage;
        this.btnAddUser = thirdImage;
        this.btnCamera = fourthImage;
        this.btnEffects = fifthImage;
        this.btnChatGroup = sixthImage;
        this.noiseCheckBox = checkBox;
        this.cameraBottomSheet = effectsOptions;
        this.effectsCarouselView = effectsCarousel;
        this.videoCallView = videoCallView;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static RoomLayoutBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // attachToRoot is false, so inflation uses parent only for layout parameters; parent must
        // be non-null when attachToParent is true or addView throws.
        View root = inflater.inflate(ResLayouts.room, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RoomLayoutBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first, so a failed lookup can name the missing view
        int id;
        // The first null lookup breaks out and skips all later lookups, so only one missing id is
        // reported even if several are absent.
        missingId: {
            id = ViewIds.btnBack;
            AppCompatImageView firstImage = rootView.findViewById(id);
            if (firstImage == null) {
                break missingId;
            }

            id = ViewIds.btnChat;
            AppCompatImageView secondImage = rootView.findViewById(id);
            if (secondImage == null) {
                break missingId;
            }

            id = ViewIds.btnAddUser;
            AppCompatImageView thirdImage = rootView.findViewById(id);
            if (thirdImage == null) {
                break missingId;
            }

            id = ViewIds.btnCamera;
            AppCompatImageView fourthImage = rootView.findViewById(id);
            if (fourthImage == null) {
                break missingId;
            }

            id = ViewIds.btnEffects;
            AppCompatImageView fifthImage = rootView.findViewById(id);
            if (fifthImage == null) {
                break missingId;
            }

            id = ViewIds.btnChatGroup;
            AppCompatImageView sixthImage = rootView.findViewById(id);
            if (sixthImage == null) {
                break missingId;
            }

            id = ViewIds.noiseCheckBox;
            AppCompatCheckBox checkBox = rootView.findViewById(id);
            if (checkBox == null) {
                break missingId;
            }

            id = ViewIds.cameraBottomSheet;
            // Looked up as a plain View because it is bound through its own binding class rather
            // than stored directly.
            View effectsOptions = rootView.findViewById(id);
            if (effectsOptions == null) {
                break missingId;
            }
            // The nested bind can throw too: it requires the sheet to be a ConstraintLayout and
            // reports its own missing child id, which differs from the outer id variable.
            EffectsOptionsBinding effectsOptionsBinding = EffectsOptionsBinding.bind(effectsOptions);

            id = ViewIds.effectsCarouselView;
            EffectsCarouselView effectsCarousel = rootView.findViewById(id);
            if (effectsCarousel == null) {
                break missingId;
            }

            id = ViewIds.videoCallView;
            VideoCallView videoCallView = rootView.findViewById(id);
            if (videoCallView == null) {
                break missingId;
            }

            // The root must be a CoordinatorLayout or this cast throws ClassCastException, after
            // all lookups have already succeeded.
            return new RoomLayoutBinding((CoordinatorLayout) rootView, firstImage, secondImage, thirdImage,
                    fourthImage, fifthImage, sixthImage, checkBox,
                    effectsOptionsBinding, effectsCarousel, videoCallView);
        }
        // Reached only via break, so id names the view whose lookup returned null; failures inside
        // the nested sheet never reach here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
