package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPath;

import java.lang.reflect.Constructor;

/** The ink annotation class. */
public class Ink extends Markup{

	/**
	 * Wraps a native annotation handle; every public method treats a zero handle as unusable and
	 * throws 9999 before any native call.
	 */
	protected Ink(long handle) {
		super(handle);
	}
	
	/**
	 * PDFPath's long-handle constructor is not public, so reflection is used to wrap the native
	 * path handle; any failure surfaces as a checked Exception.
	 */
	private PDFPath createPath(long handle) throws Exception{
		Class<?>[] paramterTypes = new Class[1];
		paramterTypes[0] = long.class;
		Constructor<PDFPath> constructor = PDFPath.class.getDeclaredConstructor(paramterTypes);
		constructor.setAccessible(true);
		PDFPath ret = constructor.newInstance(handle);
		constructor.setAccessible(false);
		return ret;
	}
	
	/**
	 * This method provides the ability to get the ink list in ink annotation.
	 * 
	 * @return the ink list, or null if the annotation has none.
	 * @exception PDFException Thrown if has any error.
	 */
	public PDFPath getInkList() throws PDFException{
		if(0 == mAnnotHandle)
			throw new PDFException(9999);
		
		// The native side is expected to write the path handle into this boxed Long; the value
		// passed to createPath is whatever it holds after the call.
		Long handleRef = new Long(0);
		int error_code =  Na_getInkList(mAnnotHandle, handleRef);
		// -14 is not treated as a failure: it means the annotation has no ink list, and the method
		// then returns null instead of throwing.
		if(0 != error_code && -14 != error_code){
			throw new PDFException(error_code);
		}
		
		if(-14 == error_code)
			return null;
		
		PDFPath ret = null;
		// A reflection failure is printed and swallowed, so callers get null here as well, just as
		// for an empty ink list.
		try {
			ret = createPath(handleRef);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * This method provides the ability to set the ink list in ink annotation.
	 * 
	 * @param  inkList a PDFPath object.
	 * @exception PDFException Thrown if has any error.
	 */
	public void setInkList(PDFPath inkList) throws PDFException{
		if(0 == mAnnotHandle)
			throw new PDFException(9999);
		
		if(null == inkList)
			throw new PDFException(-9);
		
		int error_code =  Na_setInkList(mAnnotHandle, inkList.getHandle());
		if(0 != error_code){
			throw new PDFException(error_code);
		}
	}
	
	/**
	 * This method provides the ability to re-draw the ink annotation's appearance.
	 * 
	 * @exception PDFException Thrown if has any error.
	 */
	public void resetAppearance() throws PDFException{
		if(0 == mAnnotHandle)
			throw new PDFException(9999);
		
		int error_code =  Na_resetAppearance(mAnnotHandle);
		if(0 != error_code)
			throw new PDFException(error_code);
	}
	
	protected native int Na_getInkList(long annotHandle, Long pathHandle);
	protected native int Na_setInkList(long annotHandle, long pathHandle);
}
