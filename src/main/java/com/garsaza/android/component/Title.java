/*
 * Title bar that inflates its layout into itself and shows a text, a title image or a centre
 * image, with a text button on the left and an image button on the right. Only the AttributeSet
 * constructor inflates and binds the views, taking the initial text from the Title_title styled
 * attribute; the one-argument constructor leaves every field null. The text and image setters
 * switch visibility among the title elements. The button setters act on the buttons, except
 * right-side visibility, which acts on the layout holding the right button.
 */
package com.garsaza.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsaza.android.R;

public class Title extends LinearLayout {

	private TextView titleText;
	private ImageView titleImageView;
	private ImageView titleCenterImageView;
	private Button leftBtn;
	private LinearLayout rightButtonLayout;
	private ImageButton rightBtn;

	public Title(Context context) {
		super(context);
	}

	public Title(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.title, this, true);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Title);
		// null when the attribute is absent.
		final String title = a.getString(R.styleable.Title_title);
		// The TypedArray is read before recycle, since values must not be read from it afterwards.
		a.recycle();

		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(title);
		titleImageView = (ImageView) findViewById(R.id.imageview_title);
		titleCenterImageView = (ImageView) findViewById(R.id.imageview_center_title);
		leftBtn = (Button) findViewById(R.id.button_title_left);
		rightButtonLayout = (LinearLayout) findViewById(R.id.layout_title_right);
		rightBtn = (ImageButton) findViewById(R.id.button_title_right);
	}

	public void setLeftButtonClickListener(OnClickListener listener) {
		leftBtn.setOnClickListener(listener);
	}

	public void setRightButtonClickListener(OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		// The centre image is left as it is, so one shown earlier stays visible with the text.
		titleImageView.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
	}

	public void setTitleImageView(Drawable drawable) {
		// Also leaves the centre image untouched.
		titleText.setVisibility(View.GONE);
		titleImageView.setVisibility(View.VISIBLE);
		titleImageView.setImageDrawable(drawable);
	}

	public void setTitleCenterImageView(Drawable drawable) {
		titleText.setVisibility(View.GONE);
		titleImageView.setVisibility(View.GONE);
		titleCenterImageView.setVisibility(View.VISIBLE);
		titleCenterImageView.setImageDrawable(drawable);
	}

	public void setLeftButtonVisible(boolean isVisible) {
		if (isVisible) {
			leftBtn.setVisibility(VISIBLE);
		} else {
			leftBtn.setVisibility(GONE);
		}
	}

	public void setRightButtonVisible(boolean isVisible) {
		if (isVisible) {
			// Toggles the wrapping layout, not rightBtn, so everything in it shows or hides
			// together.
			rightButtonLayout.setVisibility(VISIBLE);
		} else {
			rightButtonLayout.setVisibility(GONE);
		}
	}

	public void setLeftButton(String text) {
		leftBtn.setText(text);
	}

	public void setRightButtonDrawable(Drawable drawable) {
		rightBtn.setImageDrawable(drawable);
	}

	public void setLeftButtonEnable(boolean isEnable) {
		leftBtn.setEnabled(isEnable);
	}

	public void setRightButtonEnable(boolean isEnable) {
		rightBtn.setEnabled(isEnable);
	}
}
