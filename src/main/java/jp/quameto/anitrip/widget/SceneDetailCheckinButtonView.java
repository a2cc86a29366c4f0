/*
 * Shows a spot's check-in controls: spot-type icons for GPS and QR, check-in, photo and QR
 * buttons, and a GPS permission text. Each SpotState value carries a fixed visibility for these
 * six views, and applyState copies them across. It also sets a background level on the check-in
 * and photo buttons from whether a QR code was read or the spot is within GPS range. Callers
 * attach click handlers per button id with setButtonClickListener.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.quameto.anitrip.R;

public class SceneDetailCheckinButtonView extends LinearLayout {
    @BindView(R.id.checkInButton) Button mCheckInButton;
    @BindView(R.id.checkInPhotoButton) Button mCheckInPhotoButton;
    @BindView(R.id.checkinQRButton) Button mCheckInQRButton;
    @BindView(R.id.gpsSpotTypeIcon) ImageView mGpsSpotTypeIcon;
    @BindView(R.id.qrSpotTypeIcon) ImageView mQrSpotTypeIcon;
    @BindView(R.id.checkinAllowGpsTextView) TextView mCheckinAllowGps;

    /**
     * Each constant lists six visibilities in constructor order: GPS icon, QR icon, check-in
     * button, photo button, QR button, and the GPS permission text.
     */
    public enum SpotState {
        GPS(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
        GPS_TAKE_PICTURE_ONLY(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE),
        /**
         * GPS_CHECKIN_ONLY shows the GPS icon and the check-in button and hides the photo button,
         * the opposite of GPS_TAKE_PICTURE_ONLY.
         */
        GPS_CHECKIN_ONLY(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE),
        GPS_NO_CHECKIN(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE),

        QR_TAKE_PICTURE_ONLY(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE),
        QR_CHECKIN_ONLY(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE),
        QR_NO_CHECKIN(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE),

        /**
         * QR_BEFORE_READ shows only the QR icon and the QR button, so the QR button is the only
         * action offered.
         */
        QR_BEFORE_READ(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE),
        QR_AFTER_READ(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
        /**
         * QR_ALLOW_GPS shows the QR icon, the check-in and QR buttons and the GPS text, and hides
         * the GPS icon and the photo button.
         */
        QR_ALLOW_GPS(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);

        private final int gpsIconVisibility;
        private final int qrIconVisibility;
        private final int checkInButtonVisibility;
        private final int checkInPhotoButtonVisibility;
        private final int checkInQRButtonVisibility;
        private final int allowGpsVisibility;

        /**
         * The fields are private to the enum but readable by the enclosing view, which applyState
         * relies on.
         */
        SpotState(
                int gpsIconVisibility,
                int qrIconVisibility,
                int checkInButtonVisibility,
                int checkInPhotoButtonVisibility,
                int checkInQRButtonVisibility,
                int allowGpsVisibility)
        {
            this.gpsIconVisibility = gpsIconVisibility;
            this.qrIconVisibility = qrIconVisibility;
            this.checkInButtonVisibility = checkInButtonVisibility;
            this.checkInPhotoButtonVisibility = checkInPhotoButtonVisibility;
            this.checkInQRButtonVisibility = checkInQRButtonVisibility;
            this.allowGpsVisibility = allowGpsVisibility;
        }
    }

    public SceneDetailCheckinButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneDetailCheckinButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate with a root attaches the layout to this view and returns this view; ButterKnife
        // then fills the @BindView fields through the generated binding, which throws if any of
        // the six ids is missing.
        ButterKnife.bind(this, inflater.inflate(R.layout.view_scene_detail_checkin_button, this));
    }

    public void setButtonClickListener(@NonNull View.OnClickListener onClickListener, @IdRes int id) {
        // Only the three button ids are handled; any other id is silently ignored and sets no
        // listener.
        switch (id) {
            case R.id.checkInButton:
                mCheckInButton.setOnClickListener(onClickListener);
                break;
            case R.id.checkInPhotoButton:
                mCheckInPhotoButton.setOnClickListener(onClickListener);
                break;
            case R.id.checkinQRButton:
                mCheckInQRButton.setOnClickListener(onClickListener);
                break;
        }
    }

    public void applyState(SpotState state, @Nullable Boolean readQROrGpsInRange) {
        // A null Boolean is treated as false, so the buttons get background level 1.
        boolean spotSelectedFlag = readQROrGpsInRange != null && readQROrGpsInRange;

        mGpsSpotTypeIcon.setVisibility(state.gpsIconVisibility);
        mQrSpotTypeIcon.setVisibility(state.qrIconVisibility);
        mCheckInButton.setVisibility(state.checkInButtonVisibility);
        mCheckInPhotoButton.setVisibility(state.checkInPhotoButtonVisibility);
        mCheckInQRButton.setVisibility(state.checkInQRButtonVisibility);
        mCheckinAllowGps.setVisibility(state.allowGpsVisibility);
        // Level 0 is used when a QR code was read or the spot is in range, and 1 otherwise; what
        // each level looks like depends on the button backgrounds.
        mCheckInButton.getBackground().setLevel(spotSelectedFlag ? 0 : 1);
        mCheckInPhotoButton.getBackground().setLevel(spotSelectedFlag ? 0 : 1);
    }
}
