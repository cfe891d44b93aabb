package com.zaltero.gsdk.psi;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.IInvalidate;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.pdf.annots.Annot;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class provides the ability to view PSI.
 * The PSI provides all the pen(hand writing and drawing) operations support.
 */
public class PSI {

	public static final int PT_LINETO = 0x02;
	public static final int PT_MOVETO = 0x06;
	public static final int	PT_ENDPATH = 0x08;

	private long mPsiHandle = 0;
	
	/**
	 * Constructor of PSI
	 * 
	 * @param	psiHandle
	 * 			This is the valid PSI handle.
	 */
	protected PSI(long psiHandle) {
		mPsiHandle = psiHandle;
	}
	
	/**
	 * This method provides the ability to create a PSI class object.
	 * 
	 * @param	canDraw
	 * 			a boolean value indicating whether to allow pen (hand writing and drawing) operations support or not.
	 * 
	 * @return	a PSI object for the specified canDraw.
	 */
	public static PSI create(boolean canDraw) throws PDFException {
		// The native create writes the new handle into this boxed Long, and the PSI takes it only
		// on success.
		Long nativeHandle = new Long((long) 0);
		int error_code = Na_create(canDraw, nativeHandle);
		if (0 == error_code) {
			return new PSI(nativeHandle);
		} else {
			throw new PDFException(error_code);
		}
	}

	/**
	 * This method provides the ability to initialize PSI canvas.
	 * 
	 * @param	width
	 * 			width of the PSI canvas.
	 *          
	 * @param   height
	 * 			height of the PSI canvas.
	 * 
	 */
	public void initCanvas(float width, float height) throws PDFException {
		if( 0 == mPsiHandle )
			throw new PDFException(9999);
		
		if (width <= 0 || height <= 0)
			throw new PDFException(-9);
		
		int error_code = Na_initCanvas(mPsiHandle, width, height);
		if (0 != error_code) {
			throw new PDFException(error_code);
		}
	}
	
	/**
	 * This method provides the ability to release the resource used by a PSI.
	 */
	public void release() throws PDFException {
		if( 0 == mPsiHandle )
			throw new PDFException(9999);
		
		int errCode = Na_release(mPsiHandle);
		if (0 != errCode) {
			throw new PDFException(errCode);
		}
		// Clears the handle only after a successful native release; a failed release leaves it set
		// so the call can be retried.
		mPsiHandle = 0;
	}

	/**
	 * This method provides the ability to set color of the ink.
	 * 
	 * @param	color
	 * 			the color value of the ink.
	 */
	public void setInkColor( int color ) throws PDFException {
		if( 0 == mPsiHandle )
			throw new PDFException(9999);
		
		int errCode = Na_setInkColor(mPsiHandle, color);
		if (0 != errCode) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * This method provides the ability to set the diameter of ink.
	 * 
	 * @param	diameter
	 * 			diameter of the ink, at least 1.
	 */
	public void setInkDiameter( int diameter ) throws PDFException {
		if( 0 == mPsiHandle )
			throw new PDFException(9999);
		
		// Diameters below 1 are rejected; there is no upper bound here.
		if( 1 > diameter)
			throw new PDFException(-9);
		
		int errCode = Na_setInkDiameter(mPsiHandle, diameter);
		if (0 != errCode) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * This method provides the ability to set the opacity.
	 * 
	 * @param	opacity
	 * 			the opacity value between 0 and 1 ([0-1]),
	 * 			0 indicates completely transparent and 1 indicates completely opaque.
	 */
	public void setOpacity( float opacity ) throws PDFException {
		if( 0 == mPsiHandle )
			throw new PDFException(9999);
		
		// Both ends are inclusive: 0 and 1.0 are accepted.
		if((opacity < 0f) || (opacity > 1.0f))
			throw new PDFException(-9);
		
		int error_code = Na_setOpcity(mPsiHandle, opacity);
		if (0 != error_code) {
			throw new PDFException(error_code);
		}
	}

	/**
	 * This method provides the ability to get the contents rectangle.
	 * 
	 * @return	the contents rectangle.
	 */
	public RectF getContentsRect() throws PDFException {
		if( 0 == mPsiHandle )
			throw new PDFException(9999);
		
		RectF rectf = new RectF();
		// The native side fills the RectF in place.
		int error_code = Na_getContentsRect(mPsiHandle, rectf);
		if (0 != error_code) {
			throw new PDFException(error_code);
		}
		
		return rectf;
	}
	
	/**
	 * This method provides the ability to add an input point to PSI object.
	 * 
	 * @param	point
	 * 			A point to be added to PSI object.
	 * 
	 * @param	pressure
	 * 			The pressure value of the point. The value range is [0~1].
	 * 
	 * @param	time
	 * 			The time stamp when this point was generated.
	 * 
	 */
	public void addPoint(PointF point, float pressure, int time)
			throws PDFException {
		if( 0 == mPsiHandle )
			throw new PDFException(9999);
		
		// Pressure must lie in [0, 1] inclusive. A null point is not checked and throws
		// NullPointerException when its fields are read.
		if (pressure < 0.0f || pressure > 1.0f)
			throw new PDFException(-9);
		
		int errCode = Na_addPoint(mPsiHandle, point.x, point.y, pressure, time);
		if (0 != errCode) {
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * This method provides the ability to render the page regions covered by PSI.
	 * 
	 * @param	renderer
	 * 			a renderer to be rendered.
	 * 
	 * @param   renderPos
	 * 			the position of renderer to render.
	 * 
	 * @param   width
	 * 			the width of the area to render.
	 * 
	 * @param   height
	 * 			the height of the area to render.
	 * 
	 * @param   offset
	 * 			the position of the canvas to render.
	 * 
	 */
	public void render(Renderer renderer, Point renderPos, int width, int height, PointF offset)
			throws PDFException {
		if( 0 == mPsiHandle )
			throw new PDFException(9999);
		
		if (renderer == null)
			throw new PDFException(-9);

		// renderPos and offset are not null-checked; a null for either throws NullPointerException
		// here.
		int ret = Na_render(mPsiHandle, renderer.getHandle(), renderPos.x, renderPos.y, width, height, offset.x, offset.y);
		if (0 != ret) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * This method provides the ability to convert the PSI ink appearance to native PDF ink annotation
	 * 
	 * @param	contentsRect
	 * 			the contents rectangle of the PSI.
	 * 
	 * @param	page
	 * 			the page of the annot.
	 * 
	 * @param	annotRect
	 * 			the bounding box of the new added annot.
	 * 
	 * @return	the new annotation.
	 */
	public Annot convertToPDFAnnot(RectF contentsRect, PDFPage page, RectF annotRect)
			throws PDFException {
		if( 0 == mPsiHandle )
			throw new PDFException(9999);
		
		// The page must hold a live native handle, since the annotation is created on it.
		if (contentsRect == null || page == null || page.getHandle() == 0 || annotRect == null) {
			throw new PDFException(-9);
		}
		
		Long nativeHandle = new Long((long) 0);
		int ret = Na_convertToPDFAnnot(mPsiHandle, contentsRect, page.getHandle(), annotRect, nativeHandle);
		if (0 != ret) {
			throw new PDFException(ret);
		}
		
		return createAnnot(nativeHandle);
	}

	/**
	 * This method provides the ability to register invalidate callback.
	 * 
	 * @param	invalidate
	 * 			callback to be registered.
	 * 
	 */
	public void invalidateRect(IInvalidate invalidate) throws PDFException {
		// Throws 9999 for a null callback, not -9. The callback is registered without reference to
		// this PSI's handle.
		if( null == invalidate )
			throw new PDFException(9999);
		
		int errCode = Na_invalidateRect(invalidate);
		if (0 != errCode) {
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Annot.create(long) is invoked reflectively as a static method. Every reflection failure is
	 * printed and swallowed, so convertToPDFAnnot can return null even though the native
	 * conversion succeeded.
	 */
	private Annot createAnnot(long handle){
		java.lang.Class<?>[] parameterTypes = new Class[1];
		Method method = null;
		Annot ret = null;
		try {
			parameterTypes[0] = long.class;
			method = Annot.class.getDeclaredMethod("create", parameterTypes);
			method.setAccessible(true);
			
			try {
				ret = (Annot) method.invoke(null, handle);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			method.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	protected static native int Na_create(boolean canDraw, Long intHandle);

	protected native int Na_initCanvas(long nativeHandle, float width, float height);
	
	protected native int Na_setInkColor(long nativeHandle, int color);

	protected native int Na_setInkDiameter(long nativeHandle, int diameter);

	protected native int Na_getContentsRect(long nativeHandle, RectF rect);

	protected native int Na_addPoint(long nativeHandle, float x, float y,
			float pressure, int time);

	protected native int Na_render(long nativeHandle, long rendererHandle, int renderPosX, int renderPosY, int renderPosWidth, int renderPosHeight, float offsetX, float offsetY);

	protected native int Na_convertToPDFAnnot(long nativeHandle,
			RectF contentsRect, long pdfPageHandle, RectF annotRect, Long annotHandle);

	protected native int Na_invalidateRect(IInvalidate invalidate);
	
	protected native int Na_release(long nativeHandle);
	
	protected native int Na_setOpcity(long nativeHandle, float opacity);
}
