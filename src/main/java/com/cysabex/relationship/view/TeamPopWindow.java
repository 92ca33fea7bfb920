/*
 * Shows a full-width action dialog at the bottom of the screen for one team, with switch, delete
 * and cancel buttons. Switch and delete requests go through a TeamBo, which reports back to this
 * dialog as its service listener. The type field records which request was sent, so the shared
 * success callback can tell the two apart. On success a toast is shown and a message with what set
 * to EXITTEAM or SWITCHTEAM goes to the caller's handler; on failure only a toast is shown.
 */
package com.cysabex.relationship.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.relationship.bo.TeamBo;
import com.cysabex.standard.R;

@SuppressWarnings("unused")
public class TeamPopWindow extends Dialog implements View.OnClickListener,BaseService.ServiceListener{
	private int position = 0;
	private Handler handler;
	public static final int EXITTEAM = 0;
	public static final int SWITCHTEAM = 1;
	private Button cancel, deleteTeam, switchTeam;
	private String teamId;
	private String teamName;
    private TextView team_name_tv;
	private TeamBo bo;
	View view;
	private Context mContentx;
	/**
	 * Last requested action, read by onRequestServiceSuccess: 0 for delete (EXITTEAM) and 1 for
	 * switch (SWITCHTEAM); it stays 0 until a button sets it.
	 */
	private int type;
	private boolean isFaceTeam = false;
	public TeamPopWindow(Context context, Handler handler,String teamId,String teamName, int position,int style) {
		super(context,style);
		this.handler = handler;
		this.teamId = teamId;
		this.teamName = teamName;
		this.position = position;
		mContentx = context;
		// The business object gets this dialog as its listener, so the results of switchTeam and
		// exitTeam come back to the callbacks below.
		bo = new TeamBo(context, this);
	}

	private Window window;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		view = View.inflate(mContentx, R.layout.team_pop, null);
		switchTeam = (Button) view.findViewById(R.id.team_pop_btnswitch);
		deleteTeam = (Button) view.findViewById(R.id.team_pop_btndel);
		cancel = (Button) view.findViewById(R.id.team_pop_btncancel);
		team_name_tv = (TextView) view.findViewById(R.id.team_name_tv);
		team_name_tv.setText(teamName);
		view.startAnimation(AnimationUtils.loadAnimation(mContentx, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.team_pop_layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContentx, R.anim.push_pop_in));
		setContentView(view);
		window = getWindow();
		window.setWindowAnimations(R.style.popup_animation_style);
		WindowManager.LayoutParams lp = window.getAttributes();
		//设置宽度
		lp.width = getScreenWidth(mContentx);
		// The window is drawn at 80% opacity and the activity behind is dimmed by 30%; the dim
		// applies only because FLAG_DIM_BEHIND is added below.
		lp.alpha = 0.8f;
		lp.dimAmount = 0.3f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.BOTTOM);
		setListener();
	}

	private void setListener() {
		switchTeam.setOnClickListener(this);
		deleteTeam.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	/**
	 * 是否是当前团队
	 * */
	public void isFacingTeam(boolean isFaceTeam){
		// switchTeam is assigned in initView, so onCreate must have run before this is called; for
		// the current team the switch button is hidden, and a switch click only shows a toast.
		this.isFaceTeam = isFaceTeam;
		switchTeam.setVisibility(isFaceTeam ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.team_pop_btnswitch) {
			if (!isFaceTeam) {
				type = 1;
				bo.switchTeam(teamId);
			}else{
				CommonUtils.showToast(mContentx, mContentx.getResources().getString(R.string.current_already_this_team));
				
			}
			// The popup closes on every switch click; any request result comes later through the
			// listener callbacks, which still hold the context and handler.
			dismiss();
		} else if (viewId == R.id.team_pop_btndel) {
			type = 0;
			// Deleting needs a second confirmation: exitTeam runs only when the alert's confirm
			// button is pressed, while this popup is dismissed right away.
			DialogUtils.showdelDialog(mContentx, mContentx.getResources()
					.getString(R.string.prompt), mContentx.getResources()
					.getString(R.string.whether_delete_team),
					new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(
								SweetAlertDialog sweetAlertDialog) {
							bo.exitTeam(teamId);
							sweetAlertDialog.dismiss();
						}
					});
			dismiss();
		} else if (viewId == R.id.team_pop_btncancel) {
			dismiss();
		}
	}
	private void sendHandlerMessage(Handler handler, int type) {
		// obtainMessage ties the message to this handler, so sendToTarget delivers it there with
		// what set to the action code; handler must not be null.
		Message message = handler.obtainMessage();
		message.what = type;
		message.sendToTarget();
	}
    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
     }
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// Chooses the toast and message from the type set by the last click, e.g. after a switch
		// type is 1, so the handler receives what = SWITCHTEAM.
		switch (type) {
		case EXITTEAM:
			CommonUtils.showToast(mContentx, R.string.team_del_success);
			sendHandlerMessage(handler, EXITTEAM);
			break;
		case SWITCHTEAM:
			CommonUtils.showToast(mContentx, R.string.team_switch_success);
			sendHandlerMessage(handler, SWITCHTEAM);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {

		CommonUtils.showToast(mContentx, R.string.team_action_fail);
	}

}
