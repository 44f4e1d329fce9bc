/*
 * Checks whether a newer build is offered. isUpdate opens an HTTP connection to the update service
 * URL from Consts and passes the response stream to getUpdataInfo, then compares the parsed
 * version with the installed versionName read through the package manager. Parsing fills one
 * UpdataInfo owned by the instance and copies its url and updatetype into the public mApkPath and
 * mUpdateType, so those fields mean something only after a check has parsed a response. Any
 * failure along the way is printed and reported as no update.
 */
package com.jalvetra.pay.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.jalvetra.pay.mentionnow.Consts;
import com.jalvetra.pay.version.UpdataInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class VersionModel {
    /**
     * Created once in the constructor and reused, so a tag missing from a later response keeps the
     * value from an earlier parse.
     */
    private UpdataInfo mUpdataInfo;
    public String mApkPath, mUpdateType;
    private Context mContext;

    public VersionModel(Context context) {
        this.mContext = context;
        mUpdataInfo = new UpdataInfo();
    }

    public UpdataInfo getUpdataInfo(InputStream is)
            throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");//设置解析的数据源
        int type = parser.getEventType();

        // Only START_TAG events are handled. nextText reads the element's text, so each of the
        // four tags is expected to hold plain text, and unknown tags are skipped.
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    if ("version".equals(parser.getName())) {
                        mUpdataInfo.setVersion(parser.nextText()); //获取版本号
                    } else if ("url".equals(parser.getName())) {
                        mUpdataInfo.setUrl(parser.nextText()); //获取要升级的APK文件
                    } else if ("description".equals(parser.getName())) {
                        mUpdataInfo.setDescription(parser.nextText()); //获取该文件的信息
                    } else if ("updatetype".equals(parser.getName())) {
                        mUpdataInfo.setUpdatetype(parser.nextText()); //获取更新类型
                    }
                    break;
            }
            type = parser.next();
        }
        mApkPath = mUpdataInfo.getUrl();
        mUpdateType = mUpdataInfo.getUpdatetype();
        return mUpdataInfo;
    }

    /**
     * 获取当前客户端版本信息
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(
                mContext.getPackageName(), 0);

        return packInfo.versionName;
    }

    public boolean isUpdate() {
        boolean updateflag = false;
        try {
            URL url = new URL(Consts.UPDATE_SERVICE_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2000);
            conn.connect();
            InputStream is = conn.getInputStream();
            UpdataInfo updataInfo = getUpdataInfo(is);
            is.close();
            conn.disconnect();
            String remoteVersion = updataInfo.getVersion();
            String localVersion = getVersionName();

            // Both strings are parsed as doubles, so "1.3" against "1.2" gives true. A string that
            // is not a valid number throws, lands in the catch blocks and leaves the result false.
            if (Double.valueOf(remoteVersion) > Double.valueOf(localVersion)) {
                updateflag = true;
            } else {
                updateflag = false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateflag;
    }
}
