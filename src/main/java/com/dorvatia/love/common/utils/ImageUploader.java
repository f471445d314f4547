/*
 * Sends a file, bitmap or byte array to a URL as a hand-built multipart/form-data POST, then turns
 * the server's JSON reply into an UploadResult. uploadFile and uploadBitmap convert their input to
 * bytes and pass it to uploadBytes, which adds signed request parameters, writes the body and
 * parses the reply; all three run synchronously. upload runs uploadFile on an AsyncTask and
 * reports through UploadCallback: onStart first, then onSuccess for code 0 or onFailure otherwise.
 * A code of -1 marks a local failure.
 */
package com.dorvatia.love.common.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorvatia.love.core.params.ApiParams;
import com.zaltatro.dorvatia.core.common.http.interceptor.FxRequestParaInterceptor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文件描述: 图片上传
 */
public class ImageUploader {

    private static final String NEWLINE= "\r\n";
    private static final String PREFIX = "--";
    /**
     * This boundary appears in the Content-Type header and in every part delimiter. The body ends
     * with its closing form followed by a line break.
     */
    private static final String BOUNDARY = "upload_image";
    /**
     * The arguments are passed by position and unpacked in this order by UploadTask.performUpload.
     * That method then calls uploadFile with fileName and paramName in uploadFile's own order.
     */
    public static void upload(String url, File file, String paramName, String fileName,
                              Map<String, Object> params, UploadCallback taskCallback){
        new UploadTask(taskCallback).execute(url, file, paramName, fileName, params);
    }

    /**
     * An empty fileName falls back to the file's path, which becomes both the multipart filename
     * and result.path. If readFileBytes returns null, code -1 is returned without any network
     * call.
     */
    public static UploadResult uploadFile(String url, File file, String fileName, String paramName, Map<String, Object> params) {
        UploadResult result= new UploadResult();
        byte[] input = SystemUtils.readFileBytes(file);
        fileName = TextUtils.isEmpty(fileName) ? file.getPath() : fileName;
        if (input == null) {
            result.code = -1;
            result.message = "";
            result.path = fileName;
            return result;
        }

        return uploadBytes(url, input, fileName, paramName, params);
    }

    /**
     * A failed compression, including one on a null bitmap, returns code -1. Only the parameters
     * added inside uploadBytes are sent.
     */
    public static UploadResult uploadBitmap(String url, Bitmap input, String fileName, String paramName, int quality) {
        UploadResult result= new UploadResult();
        byte[] bytes = compressBitmap(input, quality);
        if (bytes == null) {
            result.code = -1;
            result.message = "";
            result.path = fileName;
            return result;
        }

        return uploadBytes(url, bytes, fileName, paramName, null);
    }

    public static UploadResult uploadBytes(String url, byte[] input, String fileName, String paramName, Map<String, Object> params) {
        UploadResult result= new UploadResult();
        result.path = fileName;
        if (input == null) {
            result.code = -1;
            result.message = "";
            return result;
        }

        InputStream inStream = null;
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        long totalSize = 0;
        try {
            URL httpUrl = new URL(url);

            byte[] tailInfo = (PREFIX + BOUNDARY + PREFIX + NEWLINE).getBytes();

            StringBuilder paramBuilder = new StringBuilder();
            // A null map is replaced with a new one. A caller's non-null map is changed in place
            // and keeps every entry added here, including sign.
            if (params == null) {
                params = new HashMap<String, Object>();
            }
            ApiParams.withRequestParams(url, params);
            // Signing runs after ApiParams.withRequestParams, so signParams receives whatever that
            // call puts in the map. The sign entry itself is added afterwards.
            params.put("sign", FxRequestParaInterceptor.signParams(params));
            // Each parameter becomes its own part: a delimiter line, a Content-Disposition header,
            // a blank line, the value in string form, and a line break.
            for (String paramKey : params.keySet()) {
                paramBuilder.append(PREFIX + BOUNDARY + NEWLINE);
                paramBuilder.append(
                        "Content-Disposition:form-data;" +
                                "name=\"" + paramKey + "\"" + NEWLINE + NEWLINE);
                paramBuilder.append(params.get(paramKey));
                paramBuilder.append(NEWLINE);
            }
            String paramsPart = paramBuilder.toString();
            String headString = "Content-Disposition:form-data;" +
                    "name=\"" + paramName + "\";filename=\"" + fileName + "\"" + NEWLINE;
            headString = PREFIX + BOUNDARY + NEWLINE + headString + "Content-Type:application/octet-stream" + NEWLINE + "Content-Transfer-Encoding: binary" + NEWLINE + NEWLINE;

            // Content-Length is the sum of exactly the pieces written below, each encoded with the
            // same default charset. If the body is changed in one place and not the other, the
            // declared length becomes wrong.
            totalSize = paramsPart.getBytes().length + tailInfo.length + headString.getBytes().length + input.length + NEWLINE.getBytes().length;

            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST"); //以Post方式提交表单，默认get方式
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + BOUNDARY);
            conn.setRequestProperty("Content-Length", Long.toString(totalSize));

            outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(paramsPart.getBytes());
            outStream.write(headString.getBytes());
            outStream.write(input, 0, input.length);
            outStream.write(NEWLINE.getBytes());
            outStream.write(tailInfo);
            outStream.flush();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = conn.getInputStream();
                int responseCode = -1;
                String msg = "";
                BufferedReader is = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder sb = new StringBuilder();
                String line;
                while( (line = is.readLine()) != null) {
                    sb.append(line);
                }
                // optInt returns 0 when the reply has no code field, so a JSON object without one
                // counts as success. A reply that is not a JSON object leaves the code at -1, and
                // any status other than 200 also gives -1.
                try {
                    JSONObject jObject = new JSONObject(sb.toString());
                    responseCode = jObject.optInt("code");
                    msg = jObject.optString("msg");
                    if(responseCode == 0)
                    {
                        responseCode = 0;
                    }
                } catch (Exception e) {
                }

                result.code = responseCode;
                result.message = msg;
            } else {
                result.code = -1;
                result.message = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
            result.message = "";
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {

                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Encodes as JPEG again and again, lowering quality by 10 while it is above 80 and by 5 after
     * that. It stops once the output is at most 2 MiB or quality reaches 0 or below. Starting at
     * 100, the tries run at 100, 90, 80, 75 and so on. The last output is returned even if it is
     * still over the limit, and any exception gives null.
     */
    private static byte[] compressBitmap(Bitmap input, int quality) {
        byte[] bitmapBytes = null;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            do {
                outStream.reset();
                input.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                quality = quality > 80 ? quality - 10 : quality - 5;
            } while (outStream.size() > 2 * 1024 * 1024 && quality > 0);
            bitmapBytes = outStream.toByteArray();
        } catch(Exception e) {

        }

        return bitmapBytes;
    }



    /**
     * doInBackground runs uploadFile off the main thread. onPreExecute and onPostExecute run on
     * the main thread, so the listener callbacks happen there.
     */
    private static class UploadTask extends AsyncTask<Object, Void, UploadResult> {
        UploadCallback listener;
        boolean isPicture = false;

        public UploadTask(UploadCallback taskCallback) {
            listener = taskCallback;
        }

        @Override
        protected UploadResult doInBackground(Object... params) {
            return performUpload(params);
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            onUploadComplete(result);
        }

        /**
         * Expects upload's argument order: url, file, paramName, fileName, params. It returns null
         * when params is null or has fewer than four entries.
         */
        protected UploadResult performUpload(Object... params) {
            UploadResult result = null;
            if (null != params && params.length >= 4) {
                String url = (String)params[0];
                File file = (File)params[1];
                String paramName = (String)params[2];
                isPicture = "picture".equals(paramName);
                result = uploadFile(url, file, (String)params[3], paramName, (Map) params[4]);
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != listener) {
                listener.onStart();
            }
        }

        /**
         * A null result produces no callback at all, so onStart may be followed by nothing.
         */
        protected void onUploadComplete(UploadResult result) {
            super.onPostExecute(result);
            if (null != listener) {
                if (null != result) {
                    if (0 == result.code) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFailure(result);
                    }
                }
            }
        }
    }

    /**
     * code is 0 on success, -1 for local failures, and otherwise the server's code. message is the
     * server's msg, or empty.
     */
    public static class UploadResult {
        public int code;
        public String message;
        public String path;
        public UploadCallback callback;
    }

    public static interface UploadCallback {
        public void onStart();
        public void onSuccess(UploadResult result);
        public void onFailure(UploadResult result);
    }
}
