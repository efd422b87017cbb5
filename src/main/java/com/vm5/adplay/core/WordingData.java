/*
 * Loads a JSON wording file whose top-level keys are language codes, each mapping to an object of
 * wording strings keyed by type, and serves those strings by language. An instance parses the file
 * once in its constructor, and each getter looks up a fixed type key under the given language. The
 * static helpers stand apart from any instance: transLanguage maps an SDK language argument to a
 * short code, getSupportedLanguage lists the file's top-level keys, and isSupportedLanguage checks
 * a code against that list. Every failure is logged and turned into a null or false result rather
 * than thrown.
 */
package com.vm5.adplay.core;

import com.vm5.adplay.utils.AdLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordingData {

    private static final String TAG = "WordingData";

    /**
     * Parsed file contents, or null when loading or parsing failed, in which case every getter
     * returns null.
     */
    private JSONObject wording = null;

    /**
     * 构造函数，读取文案文件
     *
     * @param path 文案文件的路径
     */
    public WordingData(String path) {
        AdLog.d(TAG, "WordingData path = " + path);

        // The file is read only here, so later changes to it are not seen by this instance.
        wording = loadWording(path);
    }

    /**
     * Each getter below passes a fixed type key to getWording, so a missing key yields null rather
     * than an exception.
     */
    public String getTrial1(String language) {
        return getWording(language, "trial1");
    }

    public String getTrial2(String language) {
        return getWording(language, "trial2");
    }

    public String getOops(String language) {
        return getWording(language, "oops");
    }

    public String getOops1(String language) {
        return getWording(language, "oops1");
    }

    public String getOops2(String language) {
        return getWording(language, "oops2");
    }

    public String getFinish1(String language) {
        return getWording(language, "finish1");
    }

    public String getFinish2(String language) {
        return getWording(language, "finish2");
    }

    public String getPoorNet(String language) {
        return getWording(language, "poor_net");
    }

    public String getTrialAnim1(String language) {
        return getWording(language, "trial_animation1");
    }

    public String getTrialAnim2(String language) {
        return getWording(language, "trial_animation2");
    }

    /**
     * Looks up wording[language][type]; for example, language "en" and type "oops" read the "oops"
     * string inside the "en" object.
     */
    private String getWording(String language, String type) {
        String result = null;

        if (wording != null) {
            try {
                // A missing language object or a missing type key throws JSONException, which is
                // caught so the result stays null.
                result = wording.getJSONObject(language)
                        .getString(type);
            } catch (JSONException e) {
                if (AdLog.isErrorLoggingEnabled()) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取文件支持的语言列表
     *
     * @param filePath 文案文件的路径
     * @return 支持的语言列表，如果读取失败则会返回null
     */
    public static ArrayList<String> getSupportedLanguage(String filePath) {
        // Reads and parses the file again on its own, independently of any instance's cached
        // wording.
        ArrayList<String> result = null;
        if (filePath == null) {
            return result;
        }

        JSONObject json = loadWording(filePath);
        if (json != null) {
            result = new ArrayList<String>();
            JSONArray names = json.names();
            // names() gives null for a file that is an empty JSON object, so such a file yields an
            // empty list rather than null.
            for (int i = 0; names != null && i < names.length(); i++) {
                try {
                    result.add(names.get(i).toString());
                } catch (JSONException e) {
                    if (AdLog.isErrorLoggingEnabled()) {
                        e.printStackTrace();
                    }
                    // Any failure drops the partly filled list, so callers get either every key or
                    // null.
                    result = null;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 从文案文件读取文案内容，将Json格式文件封装到JSONObject类
     *
     * @return 如果读取成功则返回JSONObject对象，否则返回null
     */
    public static JSONObject loadWording(String filePath) {

        String fileStr = null;

        FileChannel fileChannel = null;
        MappedByteBuffer mappedByteBuffer = null;

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            fileChannel = fileInputStream.getChannel();
            // Maps the whole file read-only from offset 0 to its current size, so the full content
            // is decoded in one pass.
            mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
            // Bytes are decoded with the platform default charset, so the file must be stored in
            // that encoding to read correctly.
            Charset charset = Charset.defaultCharset();
            CharBuffer charBuffer = charset.decode(mappedByteBuffer);
            fileStr = charBuffer.toString();
        } catch (FileNotFoundException e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        } finally {
            if (fileInputStream != null) {
                try {
                    // Closing the stream also closes the channel obtained from it, so the channel
                    // needs no separate close.
                    fileInputStream.close();
                } catch (IOException e) {
                    if (AdLog.isErrorLoggingEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 文件读取失败
        if (fileStr == null) {
            return null;
        }

        JSONObject wording = null;
        try {
            // Text that is not a valid JSON object leaves wording null, which callers treat the
            // same as an unreadable file.
            wording = new JSONObject(fileStr);
        } catch (JSONException e) {
            if (AdLog.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        }

        return wording;
    }

    /**
     * 把 sdk 调用时传入的语言参数转换成文案文件可识别的语言。
     *
     * @param language sdk 调用时传入的语言参数。 如果传入的参数为null，则该函数会返回null。
     */
    public static String transLanguage(String language) {

        String lang = null;

        if (language == null) {
            lang = null;
        } else {
            // Lowercasing with Locale.ENGLISH keeps the result the same whatever the device locale
            // is.
            lang = language.toLowerCase(Locale.ENGLISH);
            // 英语
            if (lang.startsWith("en")) {
                // Examples: "en_US" gives "en", "zh_CN" or "zh-CN" gives "cn", "zh_TW" gives
                // "zh-tw", and "ja_JP" gives "jp".
                lang = "en";
            }
            // 简体中文
            else if (lang.startsWith("zh_cn") || lang.startsWith("zh-cn")) {
                lang = "cn";
            }
            // 繁体中文
            else if (lang.startsWith("zh_tw") || lang.startsWith("tw")) {
                lang = "zh-tw";
            }
            // 日文
            else if (lang.startsWith("ja")) {
                lang = "jp";
            }
        }
        // An argument that matches no prefix comes back only lowercased, so "fr_FR" returns
        // "fr_fr".
        return lang;
    }

    /**
     * 判断语言参数〈language〉是否在支持的语言列表中
     */
    public static boolean isSupportedLanguage(String language, ArrayList<String> supportedLanguages) {
        boolean result = false;
        if (language == null || supportedLanguages == null) {
            return result;
        }

        for (int i = 0; i < supportedLanguages.size(); i++) {
            // The comparison is exact and case-sensitive, so the code must match a top-level key
            // of the wording file character for character.
            if (language.equals(supportedLanguages.get(i))) {
                result = true;
                break;
            }
        }

        return result;
    }
}
