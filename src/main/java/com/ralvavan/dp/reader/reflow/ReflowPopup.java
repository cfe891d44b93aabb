/*
 * Shows a floating popup over a ReaderView with a title and a button, pointed by an arrow at a
 * selected area of a page. Tapping the button swaps it for a spinner and, after a delay, asks the
 * controller to go to reflow and fades the popup out. setPopupXY turns the selected rects into a
 * target position (_toX/_toY) and an arrow code (_popupArrowFlag). movePopup then applies that
 * result, so it must be called after setPopupXY. It either slides the popup from its last position
 * (_fromX/_fromY) or adds it and fades it in. The fade callbacks set _isPopupAdded and the
 * from-coordinates, which decide how the next move or removal behaves.
 */
package com.ralvavan.dp.reader.reflow;

import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;

import java.util.List;

public class ReflowPopup implements OnClickListener {

	private static final String REFLOW_POPUP_TAG = "ReflowPopup";
	
	// flags
	protected boolean _isLongPressEnded;
	/**
	 * Set true only when a fade-in ends and false only when a fade-out ends, so it stays false
	 * while the popup is still fading in. movePopup slides the popup only when this is true;
	 * removeReflowPopup does nothing while it is false.
	 */
	private boolean _isPopupAdded;
	protected boolean _isScaleGesture;
	private boolean _isSpinnerAdded;

	// positions
	private double _fromX;
	/**
	 * With _fromX, the top-left position the popup was last placed at. The fade-out resets both to
	 * zero, and movePopup treats 0,0 as "no previous position" and fades in instead of sliding.
	 */
	private double _fromY;
	/**
	 * With _toX/_toY: the top-left target in ReaderView pixels computed by setPopupXY, applied as
	 * left and top margins of the popup layout.
	 */
	private double _toX;
	private double _toY;

	// animations
	private AlphaAnimation _fadeInAnim;
	private AlphaAnimation _fadeOutAnim;

	/**
	 * Rebuilt on every slide and set to null first, so an old instance and its listener never
	 * carry over into a new move.
	 */
	private TranslateAnimation translateAnimation;

	private ProgressBar _spinnerGoToReflow;
	/**
	 * Written by the spinner thread and read inside the posted runnable, so the UI shows whatever
	 * value is current when each post runs.
	 */
	private int _spinnerProgress;

	private ImageView _popupArrowLeft;
	private ImageView _popupArrowRight;

	private ImageView _popupArrowTopLeft;
	private ImageView _popupArrowTopRight;
	private ImageView _popupArrowBottomLeft;
	private ImageView _popupArrowBottomRight;
		
	protected String _sceneId;
	
	private OnReflowPopupListener _popupListener;
	private ImageView _btnGoToReflow;
	private LinearLayout _popupGoToReflow;
	private FrameLayout _popupLayout;
	private ImageView _popupArrowBottom;
	private ImageView _popupArrowTop;
	private TextView _popupTitle;
	
	private ReaderView _readerView;
	
	/**
	 * Arrow code from setPopupXY: 1 above, 2 right, 3 below, 4 left, 5 above left edge, 6 above
	 * right edge, 7 below right edge, 8 below left edge, 9 default with no arrow. It starts at 0,
	 * which popupArrowDirection ignores.
	 */
	private int _popupArrowFlag;
	
	/**
	 * Built once so the handler can cancel it by identity with removeCallbacks before it is posted
	 * again.
	 */
	private Runnable _runGoToReflow;
	private Handler _handler;
	private Thread _spinnerThread;
	
	private ReaderActivity _controller;

	/**
	 * buildReflowPopup must run before buildSpinner, because the spinner is added to the content
	 * row that buildReflowPopup creates.
	 */
	public ReflowPopup(ReaderActivity controller, ReaderView readerView) {
		
		_runGoToReflow = new Runnable() {
			
			@Override
			public void run() {
				// goToReflow catches its own exceptions, so the popup is still faded out even when
				// the reflow call fails.
				goToReflow();		
				removeReflowPopup();
			}
		};
		
		_controller = controller;
		_readerView = readerView;
		
		_fromX = 0;
		_fromY = 0;
		_toX = 0;
		_toY = 0;
		_handler = SafeHandler.getInstance().createHandler();
		buildReflowPopup();
		buildSpinner();
	}
	
	public void setOnReflowPopupListener(OnReflowPopupListener listener){
		_popupListener = listener;
	}
	
	/**
	 * Builds a FrameLayout holding the title-and-button row plus eight arrow images around it. The
	 * arrows are measured right away so their sizes can set the row's margins and the outer
	 * layout's fixed size before any layout pass.
	 */
	private void buildReflowPopup(){
		
		_btnGoToReflow = new ImageView(_controller);
		_btnGoToReflow.setImageResource(R.drawable.afdpreader_reflow_button);
		_btnGoToReflow.setScaleType(ScaleType.FIT_CENTER);
		_btnGoToReflow.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(55),
				Pixels.convertDipsToPixels(55)));
		// This anonymous listener is what the button uses; it starts the spinner flow and only
		// logs any exception, so a tap never crashes the UI.
		_btnGoToReflow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				try {
					refeshUiAndGoToReflow();	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		_popupTitle = new TextView(_controller);
		_popupTitle.setEllipsize(TruncateAt.END);
		_popupTitle.setMaxLines(2);
		_popupTitle.setGravity(Gravity.CENTER);
		_popupTitle.setPadding(
				Pixels.convertDipsToPixels(5),
				Pixels.convertDipsToPixels(5),
				Pixels.convertDipsToPixels(5),
				Pixels.convertDipsToPixels(5));
		_popupTitle.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(200),
				Pixels.convertDipsToPixels(55)));

		_popupArrowTop = new ImageView(_controller);
		_popupArrowTop.setImageResource(R.drawable.popup_arrow_top);
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		_popupArrowTop.setLayoutParams(lp3);
		_popupArrowTop.invalidate();
		// Measured here so getMeasuredWidth/Height are known now and can size the margins below.
		_popupArrowTop.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		
		_popupArrowTopLeft = new ImageView(_controller);
		_popupArrowTopLeft.setImageResource(R.drawable.popup_arrow_top);
		FrameLayout.LayoutParams lp6 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		_popupArrowTopLeft.setLayoutParams(lp6);
		_popupArrowTopLeft.invalidate();
		_popupArrowTopLeft.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		// The corner arrows are inset by half their own width, so they sit near the corner of the
		// frame rather than flush against its edge.
		lp6.setMargins(_popupArrowTopLeft.getMeasuredWidth() / 2, 0, 0, 0);
		
		
		_popupArrowTopRight = new ImageView(_controller);
		_popupArrowTopRight.setImageResource(R.drawable.popup_arrow_top);
		FrameLayout.LayoutParams lp7 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		_popupArrowTopRight.setLayoutParams(lp7);	
		_popupArrowTopRight.invalidate();
		_popupArrowTopRight.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp7.setMargins(0, 0, _popupArrowTopRight.getMeasuredWidth() / 2, 0);		
		
		
		_popupArrowRight = new ImageView(_controller);
		_popupArrowRight.setImageResource(R.drawable.popup_arrow_right);
		FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		_popupArrowRight.setLayoutParams(lp4);	
		_popupArrowRight.invalidate();
		_popupArrowRight.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		_popupArrowLeft = new ImageView(_controller);
		_popupArrowLeft.setImageResource(R.drawable.popup_arrow_left);
		FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		_popupArrowLeft.setLayoutParams(lp5);
		_popupArrowLeft.invalidate();
		_popupArrowLeft.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		_popupArrowBottom = new ImageView(_controller);
		_popupArrowBottom.setImageResource(R.drawable.popup_arrow_bottom);
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		_popupArrowBottom.setLayoutParams(lp2);
		_popupArrowBottom.invalidate();
		_popupArrowBottom.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		_popupArrowBottomLeft = new ImageView(_controller);
		_popupArrowBottomLeft.setImageResource(R.drawable.popup_arrow_bottom);
		FrameLayout.LayoutParams lp8 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		_popupArrowBottomLeft.setLayoutParams(lp8);
		_popupArrowBottomLeft.invalidate();
		_popupArrowBottomLeft.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp8.setMargins(_popupArrowBottomLeft.getMeasuredWidth() / 2, 0, 0, 0);
		
		_popupArrowBottomRight = new ImageView(_controller);
		_popupArrowBottomRight.setImageResource(R.drawable.popup_arrow_bottom);
		FrameLayout.LayoutParams lp9 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		_popupArrowBottomRight.setLayoutParams(lp9);
		_popupArrowBottomRight.invalidate();
		_popupArrowBottomRight.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp9.setMargins(0, 0, _popupArrowBottomRight.getMeasuredWidth() / 2, 0);	
		
		_popupGoToReflow = new LinearLayout(_controller);		
		_popupGoToReflow.setBackgroundResource(R.drawable.popup_edges);
		_popupGoToReflow.addView(_popupTitle);		
		_popupGoToReflow.addView(_btnGoToReflow);
		
					
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(255), 
				Pixels.convertDipsToPixels(55), Gravity.CENTER);
		// The margins reserve a ring around the content the size of the arrows on each side, so
		// whichever arrow is shown appears outside the bubble, not over the title.
		lp.setMargins(_popupArrowLeft.getMeasuredWidth(), _popupArrowTop.getMeasuredHeight(),		              
		              _popupArrowRight.getMeasuredWidth(), _popupArrowBottom.getMeasuredHeight());
		
		_popupGoToReflow.setLayoutParams(lp);
		
		_popupLayout = new FrameLayout(_controller);
		
		int contentWidth = Pixels.convertDipsToPixels(255);
		int mw = _popupArrowLeft.getMeasuredWidth();
		int mr = _popupArrowRight.getMeasuredWidth();
		
		// The outer size is content plus arrow ring: with 255dp content at density 2 (510px) and
		// 20px side arrows, w = 510 + 20 + 20 = 550. setPopupXY recomputes the same pw and ph.
		int w = contentWidth + mw + mr;
		int h = Pixels.convertDipsToPixels(55) + _popupArrowTop.getMeasuredHeight() + _popupArrowBottom.getMeasuredHeight();	

		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(w, h, Gravity.NO_GRAVITY);

		_popupLayout.setLayoutParams(llp);
		_popupLayout.requestLayout();
		
		// FrameLayout draws children in the order they are added, so the content goes first and
		// the arrows are drawn over its edges.
		_popupLayout.addView(_popupGoToReflow);
		_popupLayout.addView(_popupArrowTop);
		_popupLayout.addView(_popupArrowTopLeft);
		_popupLayout.addView(_popupArrowTopRight);
		_popupLayout.addView(_popupArrowRight);
		_popupLayout.addView(_popupArrowLeft);
		_popupLayout.addView(_popupArrowBottom);
		_popupLayout.addView(_popupArrowBottomLeft);
		_popupLayout.addView(_popupArrowBottomRight);
	}
	
	/**
	 * The spinner becomes the third child of the content row, after the title and the button;
	 * refeshUiAndGoToReflow and the fades toggle its visibility against the button's.
	 */
	private void buildSpinner(){
		
		_spinnerGoToReflow = new ProgressBar(_controller);
		_spinnerGoToReflow.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(55),
				Pixels.convertDipsToPixels(55)));		
		
		_spinnerProgress = 0;
		_popupGoToReflow.addView(_spinnerGoToReflow);
		_isSpinnerAdded = true;
	}
	
	/**
	 * Runs a background thread that counts 0..99 with a 20 ms sleep per step, about 2 s in all,
	 * posting each value to the handler thread to update the progress bar. Independently, the
	 * go-to-reflow runnable fires after 1000 ms.
	 */
	private void spinnerGoToReflow(){

		_spinnerThread = new Thread(new Runnable() { 
	        public void run() { 
	            for (int progress = 0; progress < 100; progress++) { 
	                try { 
	                    Thread.sleep(20); 
	                }
	                catch (InterruptedException e) { 
	                    e.printStackTrace(); 
	                }
	                
	                // Set from the worker thread; the posted runnable reads the field, not the
	                // loop variable, when it runs.
	                _spinnerProgress = progress; 
	                _handler.post(new Runnable(){ 
	                    public void run(){ 
	                       _spinnerGoToReflow.setProgress(_spinnerProgress);           
	                    } 
	                });             
	            } 
	        } 
	      }); 
	      _spinnerThread.start(); 
	      
	      // Cancelling first keeps repeated taps from queuing more than one pending reflow run.
	      _handler.removeCallbacks(_runGoToReflow);
	      _handler.postDelayed(_runGoToReflow, 1000);
	}
	
	private void goToReflow(){
		
		try {
			_controller.getReflowController().performGoToReflow();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
		
	/**
	 * Computes where the popup should go for the union of the selected rects. Rect coordinates are
	 * fractions of the content size. For a container at (100,50) with 800x1000 content, padding
	 * (10,20) and union (0.25,0.5,0.5,0.1), the frame is x=100+200+10=310, y=50+500+20=570, w=400,
	 * h=100. It tries above, then below, then right, then left, then a default spot. A null
	 * container or an empty list leaves the previous target and arrow unchanged.
	 */
	public void setPopupXY(LayoutContainer container, List<Rect> selectedAreaRects){
		
		if(container != null){
			
			//calculate view frame
			Rect localFrame = new Rect(container.getBounds().origin.x, container.getBounds().origin.y, 
					container.getContentWidth(), container.getContentHeight());
			Size offset = new Size(container.getPaddingLeft(), container.getPaddingTop());
			
			Rect selectedAreaUnion = null;
			Rect selectedAreaFrame = null;
			
			if(selectedAreaRects != null && selectedAreaRects.size() > 0){
				
				// Starts from a copy of the first rect, so the union never changes an element of
				// the caller's list; uniting with that first rect again inside the loop has no
				// effect.
				selectedAreaUnion = new Rect(selectedAreaRects.get(0));
				for (Rect rect : selectedAreaRects) {
					selectedAreaUnion = selectedAreaUnion.union(rect);
				}
				
				selectedAreaFrame = 
						
						new Rect(
								localFrame.origin.x + selectedAreaUnion.origin.x*localFrame.size.width + offset.width, 
								localFrame.origin.y + selectedAreaUnion.origin.y*localFrame.size.height + offset.height,
								selectedAreaUnion.size.width*localFrame.size.width,
								selectedAreaUnion.size.height*localFrame.size.height);
			}else{
				
				return;
			}
			
			//popup size
			_popupLayout.invalidate();
			_popupLayout.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			//selected area frame
			double x = selectedAreaFrame.origin.x;
			double y = selectedAreaFrame.origin.y;
			double w = selectedAreaFrame.size.width;
			double h = selectedAreaFrame.size.height;	
			
			double pw = Pixels.convertDipsToPixels(255) + _popupArrowLeft.getMeasuredWidth() + _popupArrowRight.getMeasuredWidth();
			double ph = Pixels.convertDipsToPixels(55) + _popupArrowTop.getMeasuredHeight() + _popupArrowBottom.getMeasuredHeight();
			
			// The y that puts the popup's bottom edge on the top of the selected area.
			double y2 = y - ph;
			
			//parent frame
			double parentX = container.getParentBounds().origin.x;
			double parentY = container.getParentBounds().origin.y;
			double parentWidth = container.getParentBounds().size.width;
			double parentHeight = container.getParentBounds().size.height;
			
			boolean placed = false;
			
			// popup above or below the selected area
			if(y > ph || (y < ph && parentWidth - (x + w) < pw && x < pw)){
				
				if(y > ph){
					_toY = y2;
					_popupArrowFlag = 1;
					if(Debug.LOGENABLED){
						
						Log.d(REFLOW_POPUP_TAG, "top");
					}
					placed = true;
				}
				
				if(!placed){
					// Below is chosen only when the space under the area exceeds the popup height
					// and neither side has room.
					if(parentHeight - (y + h) > ph && parentWidth - (x + w) < pw && x < pw){
						_toY = y + h;
						_popupArrowFlag = 3;
						if(Debug.LOGENABLED){

							Log.d(REFLOW_POPUP_TAG, "bottom");
						}
						placed = true;
					}
				}
				
				// horizontal position, kept inside the parent bounds
				if(x > parentX && x + w < parentWidth && x + w/2 > pw/2 && x + (w + pw)/2 < parentWidth){
					
					_toX = x + (w - pw)/2;
				}else if(x < parentX && x + w < parentWidth && x + w > pw){

					_toX = (x + w - pw)/2;
				}else if(x > parentX && x + w > parentWidth && parentWidth - x > pw){

					_toX = x + ((parentWidth - x) - pw)/2;
				}else if(x < parentX && x + w > parentWidth){

					_toX = (parentWidth - pw)/2;
				}else if(x < parentX && x + w < pw){
					// In this case and the later edge-clamped ones, the popup is pinned to a
					// parent edge, so a centred arrow would not point at the area; codes 1 and 3
					// are switched to the matching corner code.
					_toX = parentX;
					
					if(_popupArrowFlag==1){
						_popupArrowFlag=5;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "top l");
						}
					}
					if(_popupArrowFlag==3){
						_popupArrowFlag=8;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "bottom l");
						}
					}
				}else if(x > parentX && x + w > parentWidth && parentWidth - x < pw){ 

					_toX = parentWidth - pw;
					
					if(_popupArrowFlag==1){
						_popupArrowFlag=6;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "top r");
						}
					}
					if(_popupArrowFlag==3){
						_popupArrowFlag=7;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "bottom r");
						}
					}
				}else if(x > parentX && x + w/2 < pw/2){
					
					_toX = x;
					
					if(_popupArrowFlag==1){
						_popupArrowFlag=5;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "top l");
						}
					}
					if(_popupArrowFlag==3){
						_popupArrowFlag=8;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "bottom l");
						}
					}
				}else if(x > parentX && x + (w + pw)/2 > parentWidth){
					
					_toX = x + w - pw;
					
					if(_popupArrowFlag==1){
						_popupArrowFlag=6;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "top r");
						}
					}
					if(_popupArrowFlag==3){
						_popupArrowFlag=7;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "bottom r");
						}
					}
				}
			}
			
			// popup to the right or left of the selected area
			if(!placed && y < ph){

				double rightSpace = parentWidth - (x + w);
				
				// Space on the right is preferred; the left is used only when the right has no
				// room.
				if(rightSpace > pw || x > pw){
					
					if(rightSpace > pw){
						_toX = x + w;
						_popupArrowFlag = 2;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "right");
						}
						placed = true;
					}
					
					if(!placed && x > pw){
						_toX = x - pw;
						_popupArrowFlag = 4;
						if(Debug.LOGENABLED){
							
							Log.d(REFLOW_POPUP_TAG, "left");
						}
						placed = true;
					}
					
					// vertical position, kept inside the parent bounds
					if(y > parentY && y + h < parentHeight && y + h/2 > ph/2 && y + (h + ph)/2 < parentHeight){
						
						_toY = y + (h - ph)/2;
					}else if(y > parentY && y + h > parentHeight && parentHeight - y > ph){
						
						_toY = y + ((parentHeight - y) - ph)/2;
					}else if(y < parentY && y + h < parentHeight && y + h > ph){
						
						_toY = (y + h - ph)/2;
					}
				}
			}
			
			// When no side fits, the popup is centred horizontally one popup height from the top,
			// with code 9 so no arrow points at the wrong place.
			if(!placed){
				
				_toX = (parentWidth - pw)/2;				
				_toY = ph;
				_popupArrowFlag = 9;
				if(Debug.LOGENABLED){
					
					Log.d(REFLOW_POPUP_TAG, "default");
				}
			}
		}
	}
	
	/**
	 * Applies the target from setPopupXY. If the popup is showing and has a previous position, it
	 * slides there in 200 ms. Otherwise it puts the popup at the target and fades it in, adding it
	 * to the ReaderView the first time.
	 */
	public void movePopup(){
		
		// The slide distance is taken as absolute values, and the sign for each axis is chosen
		// from the comparisons below. For example, a move from (235,400) to (100,600) becomes
		// TranslateAnimation(0,-135,0,200).
		float w = (float) Math.abs(_toX - _fromX);
		float h = (float) Math.abs(_toY - _fromY);

		_popupLayout.clearAnimation();
		
		translateAnimation = null;
		
		// Arrow visibility is set before the move, so the arrow already faces the new target while
		// the popup slides.
		popupArrowDirection();
		
		if((_fromX != 0 || _fromY != 0) && _isPopupAdded)
		{
			if(_fromX < _toX){
				
				if(_fromY < _toY){
				
					translateAnimation = new TranslateAnimation(0, w, 0, h);
				}else{
					
					translateAnimation = new TranslateAnimation(0, w, 0, -h);
				}			
			}else{
				
				if(_fromY < _toY){
				
					translateAnimation = new TranslateAnimation(0, -w, 0, h);
				}else{
					
					translateAnimation = new TranslateAnimation(0, -w, 0, -h);
				}
			}		
			
			translateAnimation.setDuration(200);
			translateAnimation.setFillEnabled(true);
			translateAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
					// The from-position is updated as the slide starts, so a new move requested
					// during this slide measures its distance from this slide's target.
					_fromX = _toX;
					_fromY = _toY;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					// A TranslateAnimation moves only the drawing, so the margins are committed at
					// the end, otherwise the popup would snap back to its old layout position.
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) _popupLayout.getLayoutParams();				
					lp.setMargins((int) _toX, (int) _toY,0, 0);

					_popupLayout.setLayoutParams(lp);
				}
			});
			
			_popupLayout.requestLayout();
			_popupLayout.startAnimation(translateAnimation);
		}else{
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) _popupLayout.getLayoutParams();				
			lp.setMargins((int)_toX, (int)_toY, 0, 0);
			
			// The layout is added to the ReaderView only the first time; after a fade-out it stays
			// attached with GONE, so it is just made visible again.
			if(!_isPopupAdded){				
				if(_popupLayout.getParent() == null){
					
					_readerView.addView(_popupLayout, lp);
				}else{
					
					_popupLayout.setVisibility(View.VISIBLE);
				}				
			}
			
			fadInAnimation(_popupLayout);
		}
	}
	
	/**
	 * Shows only the arrow on the side facing the selected area, e.g. popup above (1) shows the
	 * bottom arrow and popup on the right (2) shows the left arrow. Code 9 hides all of them; any
	 * value not listed leaves the arrows as they are.
	 */
	private void popupArrowDirection(){

		if(_popupArrowFlag == 9){

			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);		
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);		
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);
		}else if(_popupArrowFlag == 3){

			_popupArrowTop.setVisibility(View.VISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);		
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);		
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);
		}else if(_popupArrowFlag == 4){

			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.VISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);		
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);		
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);
		}else if(_popupArrowFlag == 1){

			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.VISIBLE);
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);		
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);
		}else if(_popupArrowFlag == 2){

			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.VISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);		
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);
		}else if(_popupArrowFlag == 8){

			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.VISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);		
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);		
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);
		}else if(_popupArrowFlag == 7){

			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.VISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);		
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);		
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);
		}else if(_popupArrowFlag == 6){

			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);		
			_popupArrowBottomLeft.setVisibility(View.INVISIBLE);		
			_popupArrowBottomRight.setVisibility(View.VISIBLE);
		}else if(_popupArrowFlag == 5){

			_popupArrowTop.setVisibility(View.INVISIBLE);
			_popupArrowTopLeft.setVisibility(View.INVISIBLE);
			_popupArrowTopRight.setVisibility(View.INVISIBLE);
			_popupArrowRight.setVisibility(View.INVISIBLE);
			_popupArrowLeft.setVisibility(View.INVISIBLE);
			_popupArrowBottom.setVisibility(View.INVISIBLE);		
			_popupArrowBottomLeft.setVisibility(View.VISIBLE);		
			_popupArrowBottomRight.setVisibility(View.INVISIBLE);
		}		
	}

	/**
	 * Only starts the fade-out; the state reset happens when the fade ends.
	 */
	public void removeReflowPopup(){	

		if(_isPopupAdded){
			
			fadOutAnimation(_popupLayout);
		}
	}
	
	/**
	 * Fades the view in over 300 ms. At the end it commits the target margins, shows the spinner,
	 * marks the popup as added and records the target as the new from-position, which lets later
	 * moves slide.
	 */
	private void fadInAnimation(final View vew){

		vew.clearAnimation();

		_fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		_fadeInAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				vew.setAlpha(0.0f);	
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// setAlpha is reset here and zeroed in the fade-out, so the view's own alpha must
				// be back to 1 after the fade-in or the popup would stay invisible.
				vew.setAlpha(1.0f);	
				
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vew.getLayoutParams();				
				lp.setMargins((int)_toX, (int)_toY, 0, 0);
				vew.setLayoutParams(lp);
				
				if(_spinnerGoToReflow != null){
					
					_spinnerGoToReflow.setVisibility(View.VISIBLE);
				}
				_isPopupAdded = true;
				_fromX = _toX;
				_fromY = _toY;
			}
		});
		_fadeInAnim.setDuration(300);

		vew.startAnimation(_fadeInAnim);
	}
	
	/**
	 * Fades the view out over 200 ms. At the end it zeroes the from-position and clears
	 * _isPopupAdded, so the next movePopup fades in again. It also restores the button, hides the
	 * spinner and sets the layout to GONE while keeping it attached.
	 */
	private void fadOutAnimation(final View vew){

		vew.clearAnimation();

		_fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		_fadeOutAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				vew.setAlpha(1.0f);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				_fromX = 0;
				_fromY = 0;
				_isPopupAdded = false;
				
				if(_spinnerGoToReflow != null){
					
					_spinnerGoToReflow.setVisibility(View.GONE);
				}
				
				if(_btnGoToReflow != null){
					
					_btnGoToReflow.setVisibility(View.VISIBLE);
				}
				
				vew.setAlpha(0.0f);
				_popupLayout.setVisibility(View.GONE);
			}
		});
		_fadeOutAnim.setDuration(200);
		vew.requestLayout();
		vew.startAnimation(_fadeOutAnim);
	}	
	
	@Override
	public void onClick(View v) {
		
		// Reacts only to the go-to-reflow button; the button's own listener set in
		// buildReflowPopup takes its clicks, so this path runs only where this object is set as a
		// listener.
		if(v == _btnGoToReflow){			
			
			performGoToReflow();
		}		
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	private void performGoToReflow() {
		
		if(_popupListener != null){
			
			_popupListener.onGoToReflow();
		}
	}
	
	/**
	 * True once the constructor has run, since buildSpinner always sets it.
	 */
	public boolean isSpinnerAdded() {
		return _isSpinnerAdded;
	}
	
	public void setTitle(String titleName){
		
		_popupTitle.setText(titleName);
	}
	
	/**
	 * true starts the same spinner-then-reflow flow as a tap; false shows the button again and
	 * cancels a pending reflow run that has not fired yet.
	 */
	public void enableSpinner(boolean enable) {
		
		if(enable){
			
			refeshUiAndGoToReflow();
		}else{
			
			_spinnerGoToReflow.setVisibility(View.GONE);
			_btnGoToReflow.setVisibility(View.VISIBLE);
			_handler.removeCallbacks(_runGoToReflow);
		}		
	}

	/**
	 * Pending runs are removed before the UI swaps to the spinner and a new run is scheduled, so
	 * at most one delayed reflow is queued.
	 */
	private void refeshUiAndGoToReflow() {
		
		_handler.removeCallbacks(_runGoToReflow);
		_btnGoToReflow.setVisibility(View.GONE);
		_spinnerGoToReflow.setVisibility(View.VISIBLE);
		spinnerGoToReflow();
	}
}
