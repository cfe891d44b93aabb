/*
 * Draws a looping "please wait" badge: a background bitmap with a centred white text line, both
 * pulsing in alpha. The constructor sizes the sprite from the bitmap before placing the message,
 * and setPosition moves both. display() starts a clock that draw() reads on each frame to pick the
 * fade phase; draw() paints nothing until display() has been called.
 */
package com.ralvavan.playerscreen.screenview.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralvavan.utils.transition.BDTransitionEasing;
import com.ralvavan.xml.screen.AveGlobalConstants;

public class AFWaitSprite extends AFSpriteRenderable {

	private Context _context;

	private Bitmap _backgroundBitmap;
	private Paint _backgroundPaint;
	private Paint _messagePaint;
	private RectF _backgroundRectDest;
	private String _message;

	private float _xMessage, _yMessage;
	private int _alphaMaxBackground, _alphaMaxMessage, _alphaMin;

	private int _transition;
	/**
	 * These are end times in milliseconds counted from _startTime, not phase lengths; with the
	 * first two both at 375, the full-alpha phase covers no time.
	 */
	private long _durationEndFadeIn, _durationEndNoFade, _durationEndFadeOut;
	private boolean _isAnimationRunning;
	private long _startTime;

	public AFWaitSprite(Context context, Bitmap waitSpriteBackground, String message) {
		super();

		_context = context;

		initialize();

		// Must run before setMessage, which centres the text using the width and height taken here
		// from the bitmap, so the bitmap must not be null.
		setBackground(waitSpriteBackground);
		setMessage(message);
	}

	private void initialize() {
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		zoom = 1;

		_alphaMaxBackground = 255;
		_alphaMaxMessage = 255;
		_alphaMin = 64;

		_message = "";
		_xMessage = 0;
		_yMessage = 0;

		_backgroundBitmap = null;
		_backgroundRectDest = new RectF();

		_backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_backgroundPaint.setAlpha(_alphaMin);

		_messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_messagePaint.setColor(Color.WHITE);
		_messagePaint.setTextSize(22);
		_messagePaint.setAlpha(_alphaMin);

		_isAnimationRunning = false;

		// easing equation code used for the fades
		_transition = AveGlobalConstants.AveEasingInOutQuad;
		_durationEndFadeIn = 375;
		_durationEndNoFade = 375;
		_durationEndFadeOut = 750;
	}

	public void setMessage(String message) {
		_message = message;

		// Centres the text horizontally and puts the baseline near mid-height; for example, height
		// 40 and text size 22 give y + 40 - 9 - 2 = y + 29.
		_xMessage = x + (width - _messagePaint.measureText(_message)) / 2;
		_yMessage = y + height - (height - _messagePaint.getTextSize()) / 2 - 2;
	}

	private void setBackground(Bitmap waitSpriteBackground) {
		_backgroundBitmap = waitSpriteBackground;
		width = _backgroundBitmap.getWidth();
		height = _backgroundBitmap.getHeight();
		// Right and bottom equal width and height only because x and y are still 0 here;
		// setPosition later moves this rectangle without resizing it.
		_backgroundRectDest = new RectF(x, y, width, height);
	}

	public void setPosition(int xScreen, int bottomScreen) {
		// Centres the sprite on xScreen and puts its top edge at bottomScreen.
		x = xScreen - width / 2;
		y = bottomScreen;

		// Update of the destination rectangle
		_backgroundRectDest.offsetTo(x, y);

		// Update of the message position
		setMessage(_message);
	}

	public void display() {
		_isAnimationRunning = true;
		_startTime = System.currentTimeMillis();
	}

	@Override
	public boolean draw(Canvas canvas) {
		if (_isAnimationRunning) {
			long timerAnimation;

			float alphaFadeBackground, alphaFadeMessage;

			timerAnimation = System.currentTimeMillis() - _startTime;
			alphaFadeBackground = _alphaMin;
			alphaFadeMessage = _alphaMin;

			if (timerAnimation <= _durationEndFadeIn) {
				float progression = timerAnimation / (float) _durationEndFadeIn;
				float alphaBackground = BDTransitionEasing.getEquationResultforCode(_transition, progression, 0, _alphaMaxBackground - _alphaMin, 1);
				float alphaMessage = BDTransitionEasing.getEquationResultforCode(_transition, progression, 0, _alphaMaxMessage - _alphaMin, 1);

				alphaFadeBackground = alphaBackground + _alphaMin;
				alphaFadeMessage = alphaMessage + _alphaMin;
			} else if (timerAnimation <= _durationEndNoFade) {
				alphaFadeBackground = _alphaMaxBackground;
				alphaFadeMessage = _alphaMaxMessage;
			} else if (timerAnimation <= _durationEndFadeOut) {
				// At 450 ms the fade-out progression is (450 - 375) / 375 = 0.2; the eased offset,
				// up to 255 - 64 = 191, is subtracted from 255, so alpha falls back toward 64.
				float progression = (float) (timerAnimation - _durationEndNoFade) / (float) (_durationEndFadeOut - _durationEndNoFade);
				float alphaBackground = BDTransitionEasing.getEquationResultforCode(_transition, progression, 0, _alphaMaxBackground - _alphaMin, 1);
				float alphaMessage = BDTransitionEasing.getEquationResultforCode(_transition, progression, 0, _alphaMaxMessage - _alphaMin, 1);

				alphaFadeBackground = _alphaMaxBackground - alphaBackground;
				alphaFadeMessage = _alphaMaxMessage - alphaMessage;
			} else {
				// Past 750 ms the clock restarts, so the pulse loops; this frame draws at
				// _alphaMin.
				_startTime = System.currentTimeMillis();
			}

			if (_isAnimationRunning) {
				_backgroundPaint.setAlpha((int) alphaFadeBackground);
				_messagePaint.setAlpha((int) alphaFadeMessage);

				// Drawing of the background
				canvas.drawBitmap(_backgroundBitmap, null, _backgroundRectDest, _backgroundPaint);

				// Drawing of the message
				canvas.drawText(_message, _xMessage, _yMessage, _messagePaint);
			}
		}

		// Stays true once display() has run, since nothing in this class clears the flag.
		return _isAnimationRunning;
	}
}
