/*
 * Copies the reader's input stream into a given file, recording ext's path in a shared map while
 * the copy runs.
 */
package com.ralvavan.utils.web.stream

import com.ralvavan.io.FileExt
import java.io.FileOutputStream

internal class CopyToFileAction (
	private val reader: ReadAndWriteInputStream,
	private val ext : FileExt
) : (FileExt) -> Unit {
	
	override fun invoke(f: FileExt) {
		reader.`in`.use {
			FileOutputStream(f).use {
				ReadAndWriteInputStream.InputStreamProcessingMap.put(ext.path, 0L)
				try {
					// The copy's returned count becomes reader.length.
					reader.length = reader.copyTo(it)
				}
				finally {
					// The path is removed in finally, so a failed copy does not leave its entry in
					// the map.
					ReadAndWriteInputStream.InputStreamProcessingMap.remove(ext.path)
				}
			}
		}
	}
}
