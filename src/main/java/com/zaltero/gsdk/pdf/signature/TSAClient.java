package com.zaltero.gsdk.pdf.signature;

import android.util.Base64;

import com.zaltero.gsdk.PDFException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Time stamp server authentication.
 * Some PDF documents can be signed with a timestamp.
 *
 * If the timestamp server does not require login password authentication, ignore the username and password,
 * set username as null or "".
 */
public class TSAClient {
	private String tsaURL = null;
	private String username = null;
	private byte[] password = null;

	public TSAClient(String tsaURL, String username, byte[] password) {
		this.tsaURL = tsaURL;
		this.username = username;
		this.password = password;
	}

	public String getTsaURL() {
		return tsaURL;
	}

	public void setTsaURL(String tsaURL) {
		this.tsaURL = tsaURL;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	/**
	 * This method is used to get timestamp token by hash.
	 *
	 * @param hash The binary data of digest to retrieve the timestamp token.
	 * @return The timestamp token of the specified digest.
	 * @throws PDFException Thrown if hash is null or the token could not be retrieved.
	 */
	public byte[] getTimeStampToken(byte[] hash) throws PDFException {
		if (hash == null) {
			throw new PDFException(-9);
		}
		Integer errCode = new Integer(0);
		byte[] token = Na_getTimeStampToken(hash, errCode);
		// Any native error is reported as -1, so the specific native code is lost.
		if (errCode.intValue() != 0) {
			throw new PDFException(-1);
		}

		return token;
	}

	/**
	 * Sends a raw timestamp query over HTTP and returns the response bytes. Any exception,
	 * including a null or malformed URL, ends in null. Only the connect timeout (8 s) is set, so
	 * reads may block.
	 */
	private byte[] getTSAResponse(byte[] request) {
		try {
			String tsaURL = this.tsaURL;
			URL url = new URL(tsaURL);
			URLConnection tsaConnection;
			tsaConnection = url.openConnection();

			tsaConnection.setDoInput(true);
			tsaConnection.setDoOutput(true);
			tsaConnection.setUseCaches(false);
			int timeout = 8000;
			tsaConnection.setConnectTimeout(timeout);
			tsaConnection.setRequestProperty("Content-Type", "application/timestamp-query");
			tsaConnection.setRequestProperty("Content-Transfer-Encoding", "binary");

			// Basic auth is sent only for a non-empty username; a password of null with a username
			// set throws and so yields null.
			if (this.username != null && !this.username.equals("")) {
				String authString = this.username + ":" + new String(this.password);
				byte[] authBytes = authString.getBytes();
				// NO_WRAP: a header value takes no newline, which Base64.DEFAULT would end the text with.
				byte[] encodedAuthString = Base64.encode(authBytes, 0, authBytes.length, Base64.NO_WRAP);
				authString = new String(encodedAuthString);
				tsaConnection.setRequestProperty("Authorization", "Basic " + authString);
			}

			// The request body must be written and closed before getInputStream, which sends it
			// and reads the reply.
			OutputStream output = tsaConnection.getOutputStream();
			try {
				output.write(request);
			} finally {
				output.close();
			}

			InputStream input = tsaConnection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			try {
				while (true) {
					int len = input.read(buf, 0, buf.length);
					if (len < 0)
						break;
					buffer.write(buf, 0, len);
				}
			} finally {
				input.close();
			}
			return buffer.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}

	protected native byte[] Na_getTimeStampToken(byte[] hash, Integer errCode);
}
