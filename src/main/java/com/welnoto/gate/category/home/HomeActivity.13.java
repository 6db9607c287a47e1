package com.welnoto.gate.category.home;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnoto.gate.App;
import com.welnoto.gate.R;
import com.welnoto.gate.base.BaseTopActivity;
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter;
import com.welnoto.gate.base.adapter.CommonRecyclerHolder;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.GateParameter;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.serialport.SerialPortListener;
import com.welnoto.gate.view.ListEmptyView;
import com.welnoto.gate.view.SkinCompatBubbleSeekBar;
import com.welnoto.gate.view.alarm.AlarmView;
import com.welnoto.gate.view.attend.AttendView;
import com.welnoto.gate.view.camera.CameraView;
import com.welnoto.gate.view.cardsettings.CardSettingsView;
import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;

/**
 * Home screen of the gate terminal; it acts as the view for HomeContract and receives callbacks
 * from the camera, alarm, attendance, record, card settings and leave views and from the serial
 * port.
 */
public class HomeActivity extends BaseTopActivity implements HomeContract.View, CameraView.ReloadCameraListListener, AlarmView.AlarmViewMoreListener, AttendView.AttendViewListener, MoreRecordAdapter.MoreRecordAdapterListener, CardSettingsView.CardSettingsListener, LeaveAdapter.LeaveDetailListener,SerialPortListener {
    /**
     * Inside GateHeadAdapter.convert the parameter of the same name hides this field, so "model"
     * there is always the bound UserInfoModel.
     */
    private String model;

    /**
     * Binds the head list rows. Besides each row's own views, it restyles views outside the row
     * that come from GateParameter and the seek bar, so whichever item binds last sets their
     * colors.
     */
    private class GateHeadAdapter extends CommonRecyclerAdapter<UserInfoModel> {
        GateParameter parameter = null;
        LinearLayout linearLayout;
        LinearLayout inSchool;
        LinearLayout outSchool;
        TextView inText;
        TextView outText;
        ImageView inImg;
        ImageView outImg;
        TextView mTvStatus0;
        TextView mTvStatus1;
        TextView mTvStatus2;
        TextView mTvStatus3;
        TextView mTvStatus4;
        TextView mTvStatus5;
        SkinCompatBubbleSeekBar seekBar;
        ListEmptyView emptyView;

        /**
         * All outer views are read from parameter once here, so parameter must be non-null and
         * already hold its views. Later changes to parameter are not picked up.
         */
        public GateHeadAdapter(Context context, SkinCompatBubbleSeekBar seekBar, GateParameter parameter) {
            super(context, null, R.layout.layout_item_gate_head);
            this.parameter = parameter;
            linearLayout = parameter.getParentLayout();
            inSchool = parameter.getInSchool();
            outSchool = parameter.getOutSchool();
            inText = parameter.getInText();
            outText = parameter.getOutText();
            inImg = parameter.getInImg();
            outImg = parameter.getOutImg();
            mTvStatus0 = parameter.getStatus0();
            mTvStatus1 = parameter.getStatus1();
            mTvStatus2 = parameter.getStatus2();
            mTvStatus3 = parameter.getStatus3();
            mTvStatus4 = parameter.getStatus4();
            mTvStatus5 = parameter.getStatus5();
            this.seekBar = seekBar;
            emptyView = parameter.getEmptyView();
        }

        @Override
        public void convert(CommonRecyclerHolder holder, final UserInfoModel model) {
            // A null item returns before anything is touched, so a recycled row keeps the previous
            // item's content and the empty view keeps its visibility.
            if (null == model) {
                return;
            }
            // Any non-null item hides the empty view; nothing in this adapter shows it again.
            emptyView.setVisibility(View.GONE);
            ImageView avatar = (ImageView) holder.getView(R.id.iv_avatar);
            ImageView parentAvatar = (ImageView) holder.getView(R.id.iv_avatar_parent);
			Log.e("HomeActivity","image:"+model.image);
            // An empty or null image hides the avatar rather than showing the placeholder. The
            // placeholder and error image are the same, so a failed load looks like one still
            // loading.
            if (!TextUtils.isEmpty(model.image)) {
                avatar.setVisibility(View.VISIBLE);
                Glide.with(App.getInstance())
                        .load(model.image)
                        .apply(new RequestOptions()
                                .error(R.mipmap.default_square)
                                .placeholder(R.mipmap.default_square))
                        .into(avatar);
            } else {
                avatar.setVisibility(View.GONE);
            }
            // Same rule for the second image, which fills the parent avatar.
            if (!TextUtils.isEmpty(model.aux_image)) {
                parentAvatar.setVisibility(View.VISIBLE);
                Glide.with(App.getInstance())
                        .load(model.aux_image)
                        .apply(new RequestOptions()
                                .error(R.mipmap.default_square)
                                .placeholder(R.mipmap.default_square))
                        .into(parentAvatar);
            } else {
                parentAvatar.setVisibility(View.GONE);
            }
            //赋值Text
            TextView nameText = (TextView) holder.getView(R.id.tv_name);
            TextView classText = (TextView) holder.getView(R.id.tv_class);
            TextView messageText = (TextView) holder.getView(R.id.tv_message);
            TextView roleText = (TextView) holder.getView(R.id.tv_role);
            nameText.setText(model.username);
            classText.setText(model.group);
            messageText.setText(model.message);
            roleText.setText(model.roleName);

            TextView moreBtnText = (TextView) holder.getView(R.id.btn_more);
            LinearLayout moreLayout = (LinearLayout) holder.getView(R.id.ll_more);
            //更多记录弹出框
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog(model.uid);
                }
            });

            // The tapped image goes into the item, and the message goes with it. ts is left at 0
            // and the item's time is passed separately.
            parentAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionModel.ActionItem item = new ActionModel.ActionItem();
                    item.uid = model.uid;
                    item.image = model.aux_image;
                    item.mtext = model.message;
                    item.ts = 0l;
                    showMroeDialogBigImg(item, model.time);
                }
            });
            // Same as the parent avatar, but with the main image.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionModel.ActionItem item = new ActionModel.ActionItem();
                    item.uid = model.uid;
                    item.image = model.image;
                    item.mtext = model.message;
                    item.ts = 0l;
                    showMroeDialogBigImg(item, model.time);
                }
            });

            Log.d("HomeActivity","model.is_resident_student:"+model.is_resident_student);
            // Comparing from the constant side means a null role falls to the non-student branch
            // instead of throwing.
            if ("student".equals(model.role)) {
                // Resident students get their own colors for the outer background, seek bar, more
                // button, in and out buttons and text.
                if (model.is_resident_student) {//住宿生
                    linearLayout.setBackgroundColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_resident_student));
                    seekBar.setSecondTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_bsb_track_color));
                    seekBar.setThumbColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_bsb_thumb_color));
                    seekBar.setTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_bsb_track_color));
                    moreLayout.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.gate_item_is_resident_more_btn_bg));
                    moreBtnText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_resident_student_more_text));

                    inSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.main_gate_is_in_out_btn_bg));
                    outSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.main_gate_is_out_btn_bg));
                    // Both skin branches set the same color.
                    if ("white".equals(SkinPreference.getInstance().getSkinName())) {
                        inText.setTextColor(getResources().getColor(R.color.color_ff5279fc));
                        outText.setTextColor(getResources().getColor(R.color.color_ff5279fc));
                    } else {
                        inText.setTextColor(getResources().getColor(R.color.color_ff5279fc));
                        outText.setTextColor(getResources().getColor(R.color.color_ff5279fc));
                    }
                    // alert switches all four text fields to red, replacing the scheme color.
                    if (!model.alert) {
                        nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_is_resident_student_text));
                        classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_is_resident_student_text));
                        messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_is_resident_student_text));
                        roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_is_resident_student_text));
                    } else {
                        nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                    }
                } else {//非住宿生
                    linearLayout.setBackgroundColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_not_resident_student));

                    seekBar.setSecondTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_bsb_thumb_color));
                    seekBar.setThumbColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_bsb_thumb_color));
                    seekBar.setTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_bsb_thumb_color));
                    moreLayout.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.gate_item_more_btn_bg));
                    moreBtnText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_not_resident_student_more_text));
                    inSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.main_gate_in_out_btn_bg));
                    outSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                            R.drawable.main_gate_out_btn_bg));
                    // Both skin branches set the same color.
                    if ("white".equals(SkinPreference.getInstance().getSkinName())) {
                        inText.setTextColor(getResources().getColor(R.color.color_ffffffff));
                        outText.setTextColor(getResources().getColor(R.color.color_ffffffff));
                    } else {
                        inText.setTextColor(getResources().getColor(R.color.color_ffffffff));
                        outText.setTextColor(getResources().getColor(R.color.color_ffffffff));
                    }
                    if (!model.alert) {
                        nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_not_resident_student_text));
                        classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_not_resident_student_text));
                        messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_not_resident_student_text));
                        roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.color_main_gate_not_resident_student_text));
                    } else {
                        nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                        roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                                R.color.text_color_red_ff584c));
                    }
                }
            } else {
                linearLayout.setBackgroundColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_not_resident_student));
                seekBar.setSecondTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_bsb_thumb_color));
                seekBar.setThumbColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_bsb_thumb_color));
                seekBar.setTrackColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_bsb_thumb_color));
                moreLayout.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                        R.drawable.gate_item_more_btn_bg));
                moreBtnText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                        R.color.color_main_gate_not_resident_student_more_text));

                inSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                        R.drawable.main_gate_in_out_btn_bg));
                outSchool.setBackground(SkinCompatResources.getDrawable(App.getAppContext(),
                        R.drawable.main_gate_out_btn_bg));
                // The alert rule is the same as for students: red text on all four fields.
                if (!model.alert) {
                    nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_resident_student_text));
                    classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_resident_student_text));
                    messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_resident_student_text));
                    roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.color_main_gate_is_resident_student_text));
                } else {
                    nameText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.text_color_red_ff584c));
                    classText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.text_color_red_ff584c));
                    messageText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.text_color_red_ff584c));
                    roleText.setTextColor(SkinCompatResources.getColor(App.getAppContext(),
                            R.color.text_color_red_ff584c));
                }
            }
        }
    }

    /**
     * Adapter for gate items, built with the layout_item_gate row layout.
     */
    private class GateAdapter extends CommonRecyclerAdapter<GateInfoModel.GateInfoItem> {
        ArrayMap<Integer, Integer> map = new ArrayMap<>();
        boolean isDouble = true;

        /**
         * The list is passed as null, so items must be supplied after construction.
         */
        public GateAdapter(Context context) {
            super(context, null, R.layout.layout_item_gate);
        }

    }

}
