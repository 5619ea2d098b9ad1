/*
 * Downloads the app's dictation audio as a background task. doInBackground walks four chapters of
 * forty entries each. For each entry it joins a URL prefix with the entry's file ID and hands that
 * URL, with a target path under external storage, to downloadInternetFile. Each file is buffered
 * fully in memory before the target file is opened, so a failed read never touches an existing
 * file. After each entry a running counter is published as progress, and the array order decides
 * which recording is saved under which name.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Typed as AsyncTask<String, Integer, Void>: the Integer progress values are the running entry
 * count, and the task returns no result.
 */
public class FileDownloader extends AsyncTask<String, Integer, Void> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs off the UI thread and fetches one file at a time, so all 160 files (4 chapters of 40)
     * are downloaded in sequence, each with up to two attempts; the lint suppression covers
     * String.format being called without a Locale.
     */
    @SuppressLint("DefaultLocale")
    @Override
    protected Void doInBackground(String... params) {
        String url;
        // A run or a test points the system property lptd.urlPrefix at another file host
        final String URL_PREFIX = System.getProperty("lptd.urlPrefix", "https://drive.google.com/uc?id=");
        // Forty file IDs for chapter 1, indexed by unit - 1; each array must hold at least
        // subUnitCount entries, or units[unit] throws.
        String[] unit1 = { "0B_ZdbU7i6Mo6c19IRU9FRHROeVE",
                "0B_ZdbU7i6Mo6ektkLUFwUFJfS3c", "0B_ZdbU7i6Mo6RnU5SXRSNTRJakE",
                "0B_ZdbU7i6Mo6UUhVY2loVGhBQkk", "0B_ZdbU7i6Mo6UU5EY1Vka2pkM3c",
                "0B_ZdbU7i6Mo6S0NTb0VVWnRuN0k", "0B_ZdbU7i6Mo6WExScE1vWVlKbXM",
                "0B_ZdbU7i6Mo6dUFUcFVBeDBuV0E", "0B_ZdbU7i6Mo6MW5LdC1rMHJOeFU",
                "0B_ZdbU7i6Mo6X2JGNXlMSkZJd2s", "0B_ZdbU7i6Mo6dWU3TC1lOUlqdjA",
                "0B_ZdbU7i6Mo6T1BtaGFnSXdySjQ", "0B_ZdbU7i6Mo6SU1NWW9hSGp2eFk",
                "0B_ZdbU7i6Mo6M3ZFTmo1eDc4SVE", "0B_ZdbU7i6Mo6ckQyc0NrWjYxVUk",
                "0B_ZdbU7i6Mo6TnFrXzZCSVZ6YUU", "0B_ZdbU7i6Mo6MVI3MWVGb0FJbEE",
                "0B_ZdbU7i6Mo6SUJydEdjQ0tFTmM", "0B_ZdbU7i6Mo6MXpfVjlRdnZXb00",
                "0B_ZdbU7i6Mo6NDBvWk9OWVJnUTg", "0B_ZdbU7i6Mo6dUlxbzd5MjF1eTA",
                "0B_ZdbU7i6Mo6OS1LN0ctNWVCTHM", "0B_ZdbU7i6Mo6NmxhMldwS2wzcDA",
                "0B_ZdbU7i6Mo6QUVhRVZzMkV0VFk", "0B_ZdbU7i6Mo6Q0tqVW5UbHEzaG8",
                "0B_ZdbU7i6Mo6MENOSHo0SnVabG8", "0B_ZdbU7i6Mo6SGFCdGdVR2xrWWM",
                "0B_ZdbU7i6Mo6bXotM0R6cVRUSmc", "0B_ZdbU7i6Mo6YVZHeTJYeXlicGs",
                "0B_ZdbU7i6Mo6bF84Q2dWbmZ4U2c", "0B_ZdbU7i6Mo6WV9Iand3UFNRSHc",
                "0B_ZdbU7i6Mo6QnpqSnpwWTZfN1U", "0B_ZdbU7i6Mo6aWUxNF9HOElnTlk",
                "0B_ZdbU7i6Mo6WVB5bkp2VUlVQVU", "0B_ZdbU7i6Mo6bEtBWTY0dzI1STg",
                "0B_ZdbU7i6Mo6Nk5tbGRyS3pONkk", "0B_ZdbU7i6Mo6UU94d3hYWVVmWFE",
                "0B_ZdbU7i6Mo6R1JXZW9RZUJqUk0", "0B_ZdbU7i6Mo6ZlV4VWRjdmEwY1U",
                "0B_ZdbU7i6Mo6Nm90bjg3aVZyODA" };
        // Chapter 2 IDs, same layout as unit1.
        String[] unit2 = { "0B_ZdbU7i6Mo6YktrTnRERGZRa0U",
                "0B_ZdbU7i6Mo6dnJ0Tk95YUJJUnc", "0B_ZdbU7i6Mo6ZlB2M2VwXzVzaTA",
                "0B_ZdbU7i6Mo6ZEo4c1VRQzYxWjQ", "0B_ZdbU7i6Mo6MlRaaVkzNFBaTWs",
                "0B_ZdbU7i6Mo6czRqSGVsdG1IYTQ", "0B_ZdbU7i6Mo6bHR4dUp0QmpHaUE",
                "0B_ZdbU7i6Mo6WGZPeTNuR1I5ZFk", "0B_ZdbU7i6Mo6OFl4SFF4T3R2akU",
                "0B_ZdbU7i6Mo6bXNlZ094ZUxGb3c", "0B_ZdbU7i6Mo6d3BHb3hfM2VzejQ",
                "0B_ZdbU7i6Mo6dGkyb1NoMTc4WDA", "0B_ZdbU7i6Mo6NTNpMF83MVhnTzQ",
                "0B_ZdbU7i6Mo6U3VZbFVpZUx4VUE", "0B_ZdbU7i6Mo6R1JqTDByNXZXRHM",
                "0B_ZdbU7i6Mo6Vk9NMHJfd0FjQXM", "0B_ZdbU7i6Mo6WVFvYUI2eWFDbkk",
                "0B_ZdbU7i6Mo6eUszc0hfZ3RRTDA", "0B_ZdbU7i6Mo6dUVQZEZ6amVWQU0",
                "0B_ZdbU7i6Mo6ekpZbm1RcExKWHM", "0B_ZdbU7i6Mo6aXNwV3RJenM4dFk",
                "0B_ZdbU7i6Mo6RDZyYjFuMWJfOVE", "0B_ZdbU7i6Mo6ZGlYSVp5bkQ4YXM",
                "0B_ZdbU7i6Mo6N2t4SEdwY2xLblE", "0B_ZdbU7i6Mo6V3BEMzVjQ25aMDA",
                "0B_ZdbU7i6Mo6V0p5ZHRTdERNV3c", "0B_ZdbU7i6Mo6WXZCcV9HQ1QzV1U",
                "0B_ZdbU7i6Mo6MG1pc3NWZjYyZ1U", "0B_ZdbU7i6Mo6T21YallIRmZzUWc",
                "0B_ZdbU7i6Mo6S2pWUFBjbE1wa0E", "0B_ZdbU7i6Mo6cHI4YzBoSFd3Vnc",
                "0B_ZdbU7i6Mo6Vk9QMW81OERxblU", "0B_ZdbU7i6Mo6RHgzZUpZMWFISFU",
                "0B_ZdbU7i6Mo6NWo1M0lFMFJ1OXM", "0B_ZdbU7i6Mo6aEhJTk54TndlREU",
                "0B_ZdbU7i6Mo6UGxCT1lGczlqOGs", "0B_ZdbU7i6Mo6ZmtpMlo1WmVmbWc",
                "0B_ZdbU7i6Mo6YXFLRVpvTHNQb3M", "0B_ZdbU7i6Mo6RGZmMzhXUUJ5UTg",
                "0B_ZdbU7i6Mo6c3pSWW5pbVpZYlE" };
        // Chapter 3 IDs, same layout as unit1.
        String[] unit3 = { "0B_ZdbU7i6Mo6QWc2aXdvZFhSOGM",
                "0B_ZdbU7i6Mo6NnAxMUNTS2Q2NEU", "0B_ZdbU7i6Mo6U1pSZWlXQ1R0eG8",
                "0B_ZdbU7i6Mo6am0tRmx2Rmdacm8", "0B_ZdbU7i6Mo6bk1KR2c1NWc2dTg",
                "0B_ZdbU7i6Mo6bTVZek5ZSnYwRkk", "0B_ZdbU7i6Mo6ZXBLZkxOSmJTWUk",
                "0B_ZdbU7i6Mo6OFRTc3R3MUQzOGM", "0B_ZdbU7i6Mo6b2lvYUEyNXkwN00",
                "0B_ZdbU7i6Mo6bjNYdGRER3FwS2M", "0B_ZdbU7i6Mo6SDEyQWsxNkRfY28",
                "0B_ZdbU7i6Mo6VVpKYlE1aUFaRVk", "0B_ZdbU7i6Mo6czI1dmdKOEV0VHM",
                "0B_ZdbU7i6Mo6NF9OcWJpa0ZzdW8", "0B_ZdbU7i6Mo6T1pDd3FTZkRwLUE",
                "0B_ZdbU7i6Mo6MkM1Q2xPa0lzUUU", "0B_ZdbU7i6Mo6bHlEYXQ3LS1oZmM",
                "0B_ZdbU7i6Mo6QjR1ZGZZel84T0E", "0B_ZdbU7i6Mo6VmlxNTBjX1BYTU0",
                "0B_ZdbU7i6Mo6Mk9CMS1zekI3WTg", "0B_ZdbU7i6Mo6YnZIU2tvaC05WkU",
                "0B_ZdbU7i6Mo6bU1aaXJyWHV0a2M", "0B_ZdbU7i6Mo6V3c0eG03c2Flamc",
                "0B_ZdbU7i6Mo6eVVwbkx5Q0NKRUU", "0B_ZdbU7i6Mo6VnlBT1FFbGwybXc",
                "0B_ZdbU7i6Mo6b2p5MGotU1poMms", "0B_ZdbU7i6Mo6SDhqNnNaZzRXZzg",
                "0B_ZdbU7i6Mo6ZXl4N0V5dHg1eDg", "0B_ZdbU7i6Mo6eUNpTUlzSzlPNFU",
                "0B_ZdbU7i6Mo6bGhhV1hCZkJFYVk", "0B_ZdbU7i6Mo6d1o0T3g1ckpTNVU",
                "0B_ZdbU7i6Mo6STNPSkNWUnFUaXM", "0B_ZdbU7i6Mo6a2pac1VjZEF4Tm8",
                "0B_ZdbU7i6Mo6ZEMwN1l4RGMtWk0", "0B_ZdbU7i6Mo6YzRQbElWNmM3OTg",
                "0B_ZdbU7i6Mo6WVBCOTdrUTdPWEU", "0B_ZdbU7i6Mo6TS0wQ2QwbFF2SlU",
                "0B_ZdbU7i6Mo6aV8zTFRTT1JGbzQ", "0B_ZdbU7i6Mo6dl9LX05RaFQ0RDQ",
                "0B_ZdbU7i6Mo6elBwWFY2WXlQX28" };
        // Chapter 4 IDs, same layout as unit1.
        String[] unit4 = { "0B_ZdbU7i6Mo6RlFNQjE0R0RwVFk",
                "0B_ZdbU7i6Mo6SzlzZ2U5WkkteUk", "0B_ZdbU7i6Mo6eW1LZXQ4WTJOalk",
                "0B_ZdbU7i6Mo6NUVvOTNVelpFQW8", "0B_ZdbU7i6Mo6MGVPVUY2bGJfUVE",
                "0B_ZdbU7i6Mo6UTFIT0RsM2VDdWc", "0B_ZdbU7i6Mo6c1pJb1ppV3ZqTDA",
                "0B_ZdbU7i6Mo6Vmd4c2JhcDQxSFk", "0B_ZdbU7i6Mo6eHJVcTNraGxrRU0",
                "0B_ZdbU7i6Mo6S3p6d3dsUkxaLTg", "0B_ZdbU7i6Mo6dUZ5V0xHQnl4V2s",
                "0B_ZdbU7i6Mo6ZDFSd3JZSUxkaG8", "0B_ZdbU7i6Mo6RDl4UVA3Y0NQVjA",
                "0B_ZdbU7i6Mo6NGZUbHpvdHZlOTg", "0B_ZdbU7i6Mo6VVVvTjdlYzNKcEk",
                "0B_ZdbU7i6Mo6VkFlU0RLaFFoZVk", "0B_ZdbU7i6Mo6RzVXM0FaN3pxSmM",
                "0B_ZdbU7i6Mo6cXlzRHo2MVFUd1E", "0B_ZdbU7i6Mo6Y05YRjBpNEZEZzA",
                "0B_ZdbU7i6Mo6V3VzY3VNLUZDRG8", "0B_ZdbU7i6Mo6ZDhJb1hlVmdqbVE",
                "0B_ZdbU7i6Mo6dGUwT3FQSjByNU0", "0B_ZdbU7i6Mo6cUVYNlpHa2ZQcms",
                "0B_ZdbU7i6Mo6TU14bDJ2UnBJT2c", "0B_ZdbU7i6Mo6cDYxb2syanFzS0U",
                "0B_ZdbU7i6Mo6aHhoc21venRpOTA", "0B_ZdbU7i6Mo6ZzZYWHRKUkthSGM",
                "0B_ZdbU7i6Mo6RXh3T204S085ZmM", "0B_ZdbU7i6Mo6RFlKRG96Y1RxaEU",
                "0B_ZdbU7i6Mo6TG1xT1lURGFrNFk", "0B_ZdbU7i6Mo6blNhTDBORFNLWms",
                "0B_ZdbU7i6Mo6WVNSSDdWTnJJRVU", "0B_ZdbU7i6Mo6SU5EcDFmSmxxc28",
                "0B_ZdbU7i6Mo6S3hkSDlTMUp0REE", "0B_ZdbU7i6Mo6cnAtNE9nUEFMQXc",
                "0B_ZdbU7i6Mo6dHM4T2xKQV9lOFk", "0B_ZdbU7i6Mo6c2QwYm0yY2dFR0E",
                "0B_ZdbU7i6Mo6WVdoVnNoWGRNY2s", "0B_ZdbU7i6Mo6UGJkR3RnQUpjcnM",
                "0B_ZdbU7i6Mo6WERYN2g2WXRhQjA" };
        // Root folder for every download; the trailing slash lets pathOnExternal be appended
        // directly.
        String SDCARD_PATH = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/EnglishListening/LPTD/";
        // Global counter that is never reset between chapters, so it runs from 0 to 159 across the
        // 4 x 40 loop.
        int unitCount = 0;
        int chapterCount = 4;
        String[] units = null;
        int subUnitCount = 40;
        // chapter is zero-based here; the switch maps 0, 1 and 2 to unit1, unit2 and unit3, and
        // anything else to unit4.
        for (int chapter = 0; chapter < chapterCount; chapter++) {
            switch (chapter) {
            case 0:
                units = unit1;
                break;
            case 1:
                units = unit2;
                break;
            case 2:
                units = unit3;
                break;
            default:
                units = unit4;
                break;
            }
            for (int unit = 0; unit < subUnitCount; unit++) {
                // Chapter and unit become one-based in the name, with the unit zero-padded to two
                // digits: chapter 0, unit 8 gives
                // ListeningPracticeThroughDictation_1/ListeningPracticeThroughDictation_1-09.mp3.
                String pathOnExternal = String
                        .format("ListeningPracticeThroughDictation_%s/ListeningPracticeThroughDictation_%s-%02d.mp3",
                                chapter + 1, chapter + 1, unit + 1);
                url = URL_PREFIX + units[unit];
                String filePath = SDCARD_PATH + pathOnExternal;
                // one retry if the first download attempt fails
                if (!downloadInternetFile(url, filePath, true)) {
                    downloadInternetFile(url, filePath, true);
                }
                // Progress is published whether or not either attempt succeeded; the
                // post-increment sends the count before this entry, so the first value is 0.
                publishProgress(unitCount++);
                // Log here is this package's wrapper, so the path is printed only when the app is
                // debuggable.
                Log.e("a", filePath);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /**
     * Returns true when the file exists and overwriting is off, or when the whole body was read
     * and the file was written and closed; every other path yields false, including a malformed
     * URL caught by the outer handler.
     */
    public boolean downloadInternetFile(String urlPath, String filePath,
            boolean overWriteIfExists) {
        boolean returnValue = false;
        try {
            File file = new File(filePath);
            // doInBackground always passes true, so existing files are downloaded again on each
            // run.
            if (!file.exists() || overWriteIfExists) {
                URL url = new URL(urlPath);
                InputStream is;
                ByteArrayOutputStream bos;
                try {
                    URLConnection conn = url.openConnection();
                    // Both timeouts are 15 000 ms; a stalled connect or read throws and ends this
                    // attempt with false.
                    conn.setConnectTimeout(15 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    is = new BufferedInputStream(conn.getInputStream());
                    bos = new ByteArrayOutputStream();
                } catch (Exception e) {
                    // A failure to connect or open the stream returns before anything is written.
                    return false;
                }
                try {
                    // Reads in 1024-byte chunks until read returns -1; the whole file is held in
                    // memory, so memory use grows with file size.
                    byte[] buf = new byte[1024];
                    int len;
                    while (-1 != (len = is.read(buf))) {
                        bos.write(buf, 0, len);
                    }
                    bos.close();
                    is.close();
                    byte[] datas = bos.toByteArray();
                    // Folders are created only after the body is fully read, so a failed download
                    // creates no empty folders.
                    File parentFile = new File(filePath).getParentFile();
                    parentFile.mkdirs();
                    // Opening this stream truncates any existing file, which is why it happens
                    // only after the full body is in hand.
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        fos.write(datas);
                        try {
                            fos.close();
                            // Success is recorded only after close returns, so a write or close
                            // error leaves returnValue false.
                            returnValue = true;
                        } catch (Exception e1) {
                        }
                    } catch (Exception e2) {
                        fos.close();
                    }
                } catch (Exception e) {
                    // Reading or writing failed: the input stream is closed and the attempt
                    // reports false.
                    is.close();
                    return false;
                }
            } else {
                // An existing file that is kept as it is counts as success.
                returnValue = true;
            }
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Runs on the UI thread with each published counter value but adds nothing to AsyncTask's
     * default.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
