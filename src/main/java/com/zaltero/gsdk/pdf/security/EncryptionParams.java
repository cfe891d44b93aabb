/*
 * Builds and checks the encryption settings for a PDF document and reads the document's current
 * encryption values through native calls. The static create maps a type code from 1 to 5 to one of
 * five subclasses, and checkEncryptionParams casts this to the subclass matching getType() to
 * check that subclass's own fields. The getFilter, getSubFilter and getParam methods pass the
 * document handle to native code, which reports its status through an Integer out-argument. Each
 * of these getters returns null when there is no document or its handle is 0.
 */
package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * This class provides the ability to initial encryption parameters.
 */
public class EncryptionParams {
	public static final int CIPHER_NONE = 0;
	public static final int CIPHER_RC4 = 1; // Key length: 5...16 [bytes]
	public static final int CIPHER_AES = 2; // Key length: 16 or 32 [bytes]
	
	protected PDFDocument document = null;
	protected int type = 0;
	
	protected String filter = null;
	protected String subFilter = null;
	protected int cipher = CIPHER_NONE;
	protected int keyLen = -1;
	protected boolean encryptMetadata = false;
	
	/**
	 * Returns null for a null document, a zero handle, type 0 or any type code other than 1 to 5,
	 * so callers must check the result.
	 */
	protected static EncryptionParams create(PDFDocument document, int type ){
		if(null == document || 0 == document.getHandle() || 0 == type )
			return null;
		
		EncryptionParams ret = null;
		switch(type) {
		case 1:
			ret = new PasswordEncryptionParams(document);
			break;
		case 2:
			ret = new CertificateEncryptionParams(document);
			break;
		case 3:
			ret = new ZalteroDRMEncryptionParams(document);
			break;
		case 4:
			ret = new CustomEncryptionParams(document);
			break;
		case 5:
			ret = new RMSEncryptionParams(document);
			break;
		default:
			break;				
		}
		return ret;
	}
	
	/**
	 * This method provides the ability to check the encryption parameters set into this Encryption Params.
	 * 
	 * @return an integer value that represents the result of checking the encryption parameters:
	 * <ul>
	 * <li>0 - The encryption parameters are correct.</li>
	 * <li>-16 - The cipher or key length is unsupported.</li>
	 * <li>-9 - A required parameter is missing or invalid.</li>
	 * </ul>
	 */
	protected int checkEncryptionParams(){
		// -9 is the default result, so a failed check that sets no other code, or an unknown type,
		// reports a missing or invalid parameter.
		int ret = -9;
		if(null == this)
			return ret;
		
		switch(getType()){
		case 1:
			{
				PasswordEncryptionParams params = (PasswordEncryptionParams)this;
				if(checkCipher(params.cipher, params.keyLen, false))
					ret = 0;
				else
					ret = -16;
			}
			break;
		case 2:
			{
				CertificateEncryptionParams params = (CertificateEncryptionParams)this;
				if((null == params.certFilePath) || (params.certFilePath.trim().length() == 0)){
					ret = -9;
				}else{
					ret = 0;
				}
				break;
			}
		case 3:
			{
				ZalteroDRMEncryptionParams params = (ZalteroDRMEncryptionParams)this;
				// The result becomes 0 only when subFilter has non-blank text and cryptionParams
				// is present; otherwise it stays -9.
				if(!((null == params.subFilter) || (params.subFilter.trim().length() == 0))
						&& null != params.cryptionParams)
					ret = 0;
				
				// This runs after the subFilter check, so a bad cipher or key length in
				// cryptionParams gives -16 even when subFilter is valid.
				if(null != params.cryptionParams
						&& !checkCipher(params.cryptionParams.cipher, params.cryptionParams.keyLen, false))
					ret = -16;
				
				break;
			}
		case 4:
			{
				CustomEncryptionParams params = (CustomEncryptionParams)this;
				if(null != params.filter && params.filter.trim().length() != 0){
					ret = 0;
				}else{
					ret = -9;
				}
				break;
			}
		case 5:
			{
				RMSEncryptionParams params = (RMSEncryptionParams)this;
				// Passes when publishLicense is set and serverEulList is either null or has an
				// even length of at least 2: a length of 4 passes, while 0 or 3 fails.
				if(!((params.publishLicense == null ) ||
						((params.serverEulList != null) && ((params.serverEulList.length < 2)
								|| (params.serverEulList.length % 2 !=0))))){
					ret = 0;
				}else{
					ret = -9;
				}
				break;
			}
		default:
			break;
		}
		
		return ret;
	}
	
	public int getType(){
		return type;
	}
	
	public String getFilter() throws PDFException{
		if(null == this.document || 0 == this.document.getHandle())
			return null;
		
		Integer errCode = new Integer(0);
		String ret = Na_getEncryptionFilter(this.document.getHandle(), errCode);
		// -14 is let through without an exception, and the native result is returned as it is.
		if(errCode.intValue()!= 0 && errCode.intValue() != -14)
			throw new PDFException(errCode.intValue());

		return ret;
	}
	
	public String getSubFilter() throws PDFException{
		if(null == this.document || 0 == this.document.getHandle())
			return null;
		
		Integer errCode = new Integer(0);
		String ret = Na_getEncryptionSubFilter(this.document.getHandle(), errCode);
		if(errCode.intValue()!= 0 && errCode.intValue() != -14)
			throw new PDFException(errCode.intValue());
		
		return ret;
	}
	
	public String getParam(String key) throws PDFException{
		if(null == this.document || 0 == this.document.getHandle())
			return null;
		
		// A null or blank key is rejected before any native call.
		if(null == key || key.trim().length() < 1)
			throw new PDFException(-9);
		
		Integer errCode = new Integer(0);
		String ret = Na_getEncryptionParam(this.document.getHandle(), key, errCode);
		if(errCode.intValue()!= 0 && errCode.intValue() != -14)
			throw new PDFException(errCode.intValue());
		
		return ret;
	}
	
	public void setEncryptMetadata(boolean flag){
		encryptMetadata = flag;
	}
	
	protected native String Na_getEncryptionFilter(long docHandle, Integer errCode);
	protected native String Na_getEncryptionSubFilter(long docHandle, Integer errCode);
	protected native String Na_getEncryptionParam(long docHandle, String key, Integer errCode);
	
	/** Returns true if the key length is valid for the cipher; for CIPHER_NONE returns noneResult. */
	protected boolean checkCipher(int cipher, int keyLen, boolean noneResult){
			// RC4 takes 5 to 16 bytes inclusive, so keyLen 5 passes and 4 fails; the default
			// keyLen of -1 fails both RC4 and AES.
			if(CIPHER_RC4 == cipher) {
	            if(keyLen >= 5 && keyLen <= 16)
	                return true;
	        } else if(CIPHER_AES == cipher) {
	            // AES takes exactly 16 or 32, so a keyLen of 24 fails.
	            if(keyLen == 16 || keyLen == 32)
	                return true;
	        } else if(CIPHER_NONE == cipher) {
	            // CIPHER_NONE is neither right nor wrong in itself, so the caller decides through
	            // noneResult; every check in this class passes false.
	            return noneResult;
	        }
	        // Any other cipher code, or a key length out of range, ends here as false.
	        return false;
	}
}
