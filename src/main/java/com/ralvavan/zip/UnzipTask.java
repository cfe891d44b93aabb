package com.ralvavan.zip;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.ralvavan.exceptions.NoSpaceAvailableException;
import com.ralvavan.exceptions.UnzipIOException;
import com.ralvavan.framework.R;
import com.ralvavan.tasks.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * Used to uncompress a zip file to an extracted directory
 */
public class UnzipTask extends Task<String[], SimpleProgress, String> {

    /**
     * Base read size; the instance unzip scales its stream buffers to 1x, 2x or 4x this (4096,
     * 8192 or 16384 bytes) by entry size.
     */
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    private Context _context;

    private boolean _deleteZipIfSuccess;

    private boolean _keepTarget;

    private String _zipPath;

    private String _targetPath;

    /**
     * Count of entries from ZipFile.size(), used only in the final "n / n" progress text and reset
     * to 0 when extraction fails.
     */
    private int _nbrTotalFilesFromZip = 0;

    /**
     * Sum of declared entry sizes, the denominator of the percentage progress; entries reporting
     * -1 lower the sum.
     */
    private long _totalByteFromZip = 0;

    /**
     * The time constructor to give parameters to extract file
     *
     * @param context            context
     * @param zipPath            zip path
     * @param targetPath         path to extract
     * @param deleteZipIfSuccess delete zip if success
     * @param keepTarget         extract directly into the existing target directory
     */
    public UnzipTask(Context context, String zipPath, String targetPath, boolean deleteZipIfSuccess, boolean keepTarget) {
        super();
        _context = context;
        _zipPath = zipPath;
        _targetPath = targetPath;
        _deleteZipIfSuccess = deleteZipIfSuccess;
        _keepTarget = keepTarget;
    }

    /**
     * Overloading UnzipTask(context, zipPath, targetPath, deleteZipIfSuccess, keepTarget) with keepTarget at false
     *
     * @param context            context
     * @param zipPath            zip path
     * @param targetPath         target path
     * @param deleteZipIfSuccess delete zip if success
     */
    public UnzipTask(Context context, String zipPath, String targetPath, boolean deleteZipIfSuccess) {
        this(context, zipPath, targetPath, deleteZipIfSuccess, false);
    }

    /**
     * Decompression the desired file
     *
     * @param pathZip      the patch to file to decompression
     * @param pathUnzipped the path alternatif
     * @param filesToExtr  a String s [] containing the list of files to be decompressed
     * @return if the specified files are decompressed
     * @throws FileNotFoundException thows an exception if the file is not found.
     * @throws IOException           if the zip file can't be read
     */
    public static boolean unzip(String pathZip, String pathUnzipped,
                                String[] filesToExtr) throws FileNotFoundException, IOException {
        // Passing the array length as the limit lets every listed name be tried; a null array
        // throws here before any check.
        return unzip(pathZip, pathUnzipped, filesToExtr, filesToExtr.length);
    }

    /**
     * Decompression the desired file
     *
     * @param pathZip      the patch to file to decompression
     * @param pathUnzipped the path alternatif
     * @param filesToExtr  a String s [] containing the list of files to be decompressed
     * @param nbr          maximum number of files to extract
     * @return if the specified files are decompressed
     * @throws FileNotFoundException thows an exception if the file is not found.
     * @throws IOException           if the zip file can't be read
     */
    public static boolean unzip(String pathZip, String pathUnzipped, String[] filesToExtr,
                                final int nbr) throws FileNotFoundException, IOException {
        int count = 0;
        ZipFile zipFile = null;
        BufferedInputStream buffIS = null;
        BufferedOutputStream buffOS = null;
        zipFile = new ZipFile(pathZip);
        ZipEntry zipEntry = null;

        File fDirectory = null;
        File f = null;
        fDirectory = new File(pathUnzipped);

        // Nothing is extracted unless the target directory already exists; the method still closes
        // the zip and reports false.
        if (fDirectory.exists() && zipFile != null && filesToExtr != null) {

            int i = 0;
            // Stops once nbr entries are found, so with nbr 2 and four names of which the first
            // two match, the last two are never looked up.
            while (count != nbr && i < filesToExtr.length) {

                if ((zipEntry = zipFile.getEntry(filesToExtr[i])) != null) {

                    count++;

                    f = new File(fDirectory.getAbsolutePath(), zipEntry.getName());

                    // Rejects names like "../x" that resolve outside the target; the zip is closed
                    // first since the throw skips the close at the end.
                    if (!isInsideDirectory(fDirectory, f)) {
                        try {
                            zipFile.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        throw new ZipException("Entry outside of target directory: " + zipEntry.getName());
                    }

                    if (!f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
                        throw new RuntimeException("Can't create directory: " + f);
                    }

                    // A previous file or directory at this path is removed so createNewFile or
                    // mkdir can succeed; delete fails silently on a non-empty directory.
                    if (f.exists()) {
                        f.delete();
                    }

                    if (zipEntry.isDirectory()) {
                        if (!f.mkdir()) {
                            throw new RuntimeException("Can't create directory: " + f);
                        }
                    } else if (zipEntry.getSize() > 0) {
                        if (f.createNewFile()) {
                            buffOS = null;
                            buffIS = null;

                            try {
                                buffOS = new BufferedOutputStream(new FileOutputStream(f));

                                buffIS = new BufferedInputStream(zipFile.getInputStream(zipEntry));

                                IOUtils.copy(buffIS, buffOS);
                                buffOS.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            } finally {
                                if (buffOS != null) {
                                    try {
                                        buffOS.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (buffIS != null) {
                                    try {
                                        buffIS.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                i++;
            }
        }

        try {
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True once a listed entry was found and extracted; read and write failures surface as
        // exceptions.
        return count > 0;
    }

    @Override
    protected String process(String[] args) throws Exception {

        if (_zipPath != null && _targetPath != null) {

            // We check if there is enough space on SDCard
            File file = new File(_zipPath);

            // Needs free external storage larger than the compressed file size, which can be less
            // than the extracted size.
            if (!isSpaceSDCardAvailable(file.length())) {
                throw new NoSpaceAvailableException(_context);
            } else {
                // Here enough place on SDCard but is it Internal Memory ??

                boolean result;
                try {
                    result = unzip(_zipPath, _targetPath, _deleteZipIfSuccess, _keepTarget);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }

                if (!result) {
                    // After a failed unzip, less than 50 MB free is taken as a space problem and
                    // anything else as an I/O problem.
                    if (!isSpaceSDCardAvailable(52428800L)) // 50MB
                    {
                        throw new NoSpaceAvailableException(_context);
                    } else {
                        throw new UnzipIOException(_context);
                    }
                }
            }

        }
        return null;
    }

    /**
     * @param fileSizeZip - the sizefile of the Zip
     * @return ture if enough space on SDCard
     */
    private boolean isSpaceSDCardAvailable(long fileSizeZip) {

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casts to long before multiplying so block count times block size does not overflow int
        // on large volumes.
        long availableSize = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();

        return availableSize > fileSizeZip;
    }

    /**
     * Decompression of a specified file
     *
     * @param zipPath            the directory that contains the zipped
     * @param deleteZipIfSuccess delete zip if success
     * @throws FileNotFoundException thows an exception if the file is not found.
     * @throws IOException           if the zip file can't be read
     */
    public void unzip(String zipPath, boolean deleteZipIfSuccess) throws FileNotFoundException, IOException {
        unzip(zipPath, null, deleteZipIfSuccess, false);
    }

    /**
     * Decompression of a specified file
     *
     * @param zipPath            the directory that contains the zipped
     * @param targetPath         the address of the directory with the unzipped
     * @param deleteZipIfSuccess delete zip if success
     * @param keepTarget         if the existing target directory is kept and entries are extracted directly into it
     * @return if the unzip is successful
     * @throws FileNotFoundException thows an exception if the file is not found.
     * @throws IOException           if the zip file can't be read
     */
    public boolean unzip(String zipPath, String targetPath, boolean deleteZipIfSuccess, boolean keepTarget) throws FileNotFoundException,
        IOException {
        long t1 = SystemClock.uptimeMillis();

        BufferedInputStream is = null;
        BufferedOutputStream dest = null;

        File fDirectory = null;
        File file = null;

        boolean zipIoErrorOccurs = false;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);

            // Pre-computing the number of files contained in the zip return by 'size'. It is used to give feedback!
            _nbrTotalFilesFromZip = zipFile.size();
            _totalByteFromZip = 0;
            // First pass only sums sizes for progress; the zip is enumerated again below for
            // extraction.
            for (Enumeration<?> entriesIt = zipFile.entries(); entriesIt.hasMoreElements(); ) {
                ZipEntry zipEntryForCalcultion = (ZipEntry) entriesIt.nextElement();
                _totalByteFromZip += zipEntryForCalcultion.getSize();
            }

            // By default, use name without extension (ie 'araid' for 'araid.zip')
            String targetDirectoryPath;
            if (targetPath == null) {
                // "a/b.zip" becomes "a/b"; a path with no dot, such as "a/b", becomes "a/b_extr".
                if (zipPath.lastIndexOf(".") != -1) {
                    targetDirectoryPath = zipPath.substring(0, zipPath.lastIndexOf("."));
                } else {
                    targetDirectoryPath = zipPath + "_extr";
                }
            } else {
                targetDirectoryPath = targetPath;
            }
            fDirectory = new File(targetDirectoryPath);

            // Unzip into a associated temporary target folder (ie 'araid_tmp' for 'araid.zip')
            String currentTempTargetPath = targetDirectoryPath + "_tmp";
            File tempTargetPath = new File(currentTempTargetPath);

            File unziptFile;

            // With keepTarget, entries go straight into the existing target and nothing is deleted
            // or renamed; otherwise they go to "<target>_tmp" which replaces the target at the
            // end.
            if (keepTarget) {
                unziptFile = fDirectory;
            } else {
                unziptFile = tempTargetPath;
            }

            ZipEntry zipentry = null;

            if (!keepTarget) {
                if (tempTargetPath.exists()) {
                    publishProgress(new SimpleProgress[]{
                        new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_rm_old), "", 0)});
                    // Leftovers from an earlier interrupted run are cleared so mkdir below gets an
                    // empty directory.
                    com.ralvavan.framework.utils.io.FileUtils.deleteDirectory(currentTempTargetPath);
                }

                if (tempTargetPath != null && !tempTargetPath.mkdir()) {
                    throw new RuntimeException("Can't create directory: " + tempTargetPath);
                }

                // The old target is deleted before extraction so the rename of the temp directory
                // at the end can succeed.
                if (fDirectory.exists()) {
                    publishProgress(new SimpleProgress[]{
                        new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_rm_old), "", 0)});
                    com.ralvavan.framework.utils.io.FileUtils.deleteDirectory(targetDirectoryPath);
                }
            }

            // Create an empty .nomedia file to prevent android from scanning for this folder
            File nomediaFile = new File(unziptFile.getAbsolutePath(), ".nomedia");
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                // continue, it's juste the .nomedia which can't be created
                Log.w("UnzipTask", e.toString());
                Log.w("UnzipTask", "Failed creating .nomedia file");
            }

            publishProgress(new SimpleProgress[]{
                new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_unziping), "", 0)});

            int totalByteReaded = 0;
            float currentProgress = 0;
            float lastProgress = 0;
            for (Enumeration<?> entries = zipFile.entries(); entries.hasMoreElements() && !isCancelled()
                && !zipIoErrorOccurs; ) {

                zipentry = (ZipEntry) entries.nextElement();

                file = new File(unziptFile.getAbsolutePath(), zipentry.getName());

                // A path-escaping entry marks the whole run failed; the loop condition then stops
                // before any further entry.
                if (!isInsideDirectory(unziptFile, file)) {
                    Log.e("UnzipTask", "Entry outside of target directory: " + zipentry.getName());
                    zipIoErrorOccurs = true;
                    continue;
                }

                if (!zipentry.isDirectory()) {
                    if (zipentry.getSize() > 0) {
                        // if the entry is to be unzipped...
                        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                            throw new RuntimeException("Can't create directories: " + file);
                        }

                        long zipEntrySize = zipentry.getSize();

                        int bufferSize = -1;
                        if (zipEntrySize != -1) {
                            // Entries over 512 KiB get 16384-byte buffers, under 4096 bytes get
                            // 4096, the rest and unknown sizes get 8192.
                            if (zipEntrySize > 524288L) {
                                bufferSize = 4 * DEFAULT_BUFFER_SIZE;
                            } else if (zipEntrySize < DEFAULT_BUFFER_SIZE) {
                                bufferSize = DEFAULT_BUFFER_SIZE;
                            } else {
                                bufferSize = 2 * DEFAULT_BUFFER_SIZE;
                            }
                        } else {
                            bufferSize = 2 * DEFAULT_BUFFER_SIZE;
                        }

                        is = new BufferedInputStream(zipFile.getInputStream(zipentry), bufferSize);
                        dest = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
                        try {

                            // write the current file to disk
                            int c = 0;
                            byte data[] = new byte[DEFAULT_BUFFER_SIZE];

                            // Cancellation is checked per chunk, so a large entry stops mid-file
                            // and the outer loop exits after it.
                            while (!isCancelled() && (-1 != (c = is.read(data)))) {

                                dest.write(data, 0, c);

                                totalByteReaded += c;

                                // Float division keeps fractions; with a 1,000,000-byte total,
                                // 20,000 bytes read gives 2%.
                                currentProgress = ((totalByteReaded / (float) _totalByteFromZip) * 100f);

                                // Publishes only on steps of at least 2 points, limiting updates
                                // to about fifty per run.
                                if (currentProgress >= lastProgress + 2) {
                                    publishProgress(new SimpleProgress[]{
                                        new SimpleProgress(null, "", (int) (currentProgress))});
                                    lastProgress = currentProgress;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // an IO error occurs
                            zipIoErrorOccurs = true;
                        } finally {
                            // Runs even after an error so both files are closed; an exception from
                            // flush or close propagates as IOException.
                            dest.flush();
                            dest.close();
                            is.close();
                        }
                    }
                } else {
                    // An existing directory is kept with the files already extracted into it.
                    if (file.exists() && !file.isDirectory()) {
                        org.apache.commons.io.FileUtils.deleteDirectory(file);
                    }
                    if (file != null && !file.isDirectory() && !file.mkdir()) {
                        throw new RuntimeException("Can't create directory: " + file);
                    }
                }
            }

            if (!keepTarget) {
                // The rename publishes the finished extraction in one step; if it fails the run
                // counts as failed and both directories are removed below.
                if (!tempTargetPath.renameTo(fDirectory)) {
                    // failed
                    zipIoErrorOccurs = true;
                }
            }

            // Reported as done with 100% even when the run failed or was cancelled.
            publishProgress(new SimpleProgress[]{
                new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_done),
                    _nbrTotalFilesFromZip + " / " + _nbrTotalFilesFromZip, 100)});

            // close the zip file..
            zipFile.close();

            // Something occurs while unzipping
            if (isCancelled() || zipIoErrorOccurs) {
                if (Debug.LOGENABLED) {
                    Log.e("UnzipTask", "Error Occured while unzipping : " + zipPath);
                }

                // Remove everything
                _nbrTotalFilesFromZip = 0;

                if (!keepTarget) {
                    // Both temp and target are removed so no partial extraction is left; with
                    // keepTarget, extracted files stay.
                    com.ralvavan.framework.utils.io.FileUtils.deleteDirectory(currentTempTargetPath);
                    com.ralvavan.framework.utils.io.FileUtils.deleteDirectory(targetDirectoryPath);
                }
            }

            // delete the zipfile..
            if (deleteZipIfSuccess && !isCancelled() && !zipIoErrorOccurs) {
                new File(zipPath).delete();
            }

            long t2 = SystemClock.uptimeMillis();

            if (Debug.LOGENABLED) {
                Log.e("UnzipTask", "Time : " + ((t2 - t1) / 1000f));
            }
        } catch (ZipException e) {
            // There was a error extracting zip.
            e.printStackTrace();

            zipIoErrorOccurs = true;
        }

        return !zipIoErrorOccurs;
    }


    public String getTargetPath() {
        return _targetPath;
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Adding the separator stops "/data/out2" from matching base "/data/out"; canonical paths
        // resolve ".." and links first.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}
