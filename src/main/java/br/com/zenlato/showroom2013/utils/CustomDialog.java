/*
 * Shows a bottom-anchored dialog with one string resource and one icon, two thirds of the display
 * wide. While it is shown, the static previous/next controls of ShowRoomActivity are hidden, and
 * closing it brings them back only in TVDISPLAY execution state. Its button also moves the
 * tutorial from TOUCH_FEATURES to TOUCH_MENU.
 */
package br.com.zenlato.showroom2013.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.activities.ShowRoomActivity;

/** 
 * Classe que gerencia os dialogs da aplicacao
 */
@SuppressWarnings("deprecation")
public class CustomDialog extends Dialog {
	//texto a ser exibido no dialog
	private String textMessage; 
	
	//imagem exibida no dialog
	private int imageResource; 
	
	private ShowRoomActivity context;
	
	public CustomDialog(Context context, int theme, int textResource, int iconResource) {
		super(context, theme);
		// The cast fails for any context that is not a ShowRoomActivity; the button handler and
		// dismiss read its tutorial and execution state.
		this.context = (ShowRoomActivity)context;
		imageResource = iconResource;
		textMessage = context.getResources().getString(textResource);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customdialog);
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();	
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Multiplying before dividing keeps integer precision, e.g. a 1080 px display gives 720.
		lp.width = (this.getWindow().getWindowManager().getDefaultDisplay().getWidth()*2)/3;	// 2/3 da tela
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;		
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
		lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lp.windowAnimations = R.style.Animations_PopUpMenu_Center;
		this.getWindow().setAttributes(lp);
						
		TextView message = (TextView)findViewById(R.id.dialogMessage);
		message.setText(textMessage);
		
		ImageView image = (ImageView)findViewById(R.id.dialogImage);
		image.setImageResource(imageResource);
		
		ImageButton btn = (ImageButton)findViewById(R.id.dialogButton);
		btn.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				CustomDialog.this.dismiss();
				// Only the TOUCH_FEATURES step advances here, to TOUCH_MENU, and showTutorial then
				// displays that next step.
				if (context.tutorialState == ShowRoomActivity.TutorialState.TOUCH_FEATURES) {
					context.tutorialState = ShowRoomActivity.TutorialState.TOUCH_MENU;
					context.showTutorial();
				}
			}
		});
		System.gc();
	}
	
	@Override
	public void show() {
		ShowRoomActivity.previous.setVisibility(View.GONE);
		ShowRoomActivity.next.setVisibility(View.GONE);
		super.show();
		
	}
	
	@Override
	public void dismiss() {
		// In any other execution state the controls hidden by show stay hidden after the dialog
		// closes.
		if (context.getExecutionState() == ShowRoomActivity.ExecutionState.TVDISPLAY) {
			ShowRoomActivity.previous.setVisibility(View.VISIBLE);
			ShowRoomActivity.next.setVisibility(View.VISIBLE);
		}
		
		super.dismiss();
	}	
	
	
}
