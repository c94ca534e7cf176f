/*
 * Reads the app's channel name from an entry packed inside its own installed APK, and falls back
 * to "test" when none is found.
 */
package com.renvavo.zhima.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {


	public static String getChannel(Context context) {
		/**
		 * 获得当前安装的app对应的ApplicationInfo
		 */
		ApplicationInfo appinfo = context.getApplicationInfo();
		/**
		 * ApplicationInfo.sourceDir 指向link到的sourceDir目录，
		 * 也就是当前app安装到data/app/目录下的源文件：data/app
		 * /packagename.apk包全名，这里得到这个apk路径.
		 */
		String sourceDir = appinfo.sourceDir;
		/**
		 * 这里初始化一个空字符串aporksourceName用来存放渠道文件名
		 */
		String aporksourceName = "";
		// Declared outside try so the finally block can close the archive even when enumeration
		// fails.
		ZipFile zipfile = null;
		try {
			/**
			 * 实例化ZipFile对象！
			 */
			zipfile = new ZipFile(sourceDir);
			/**
			 * 这里得到了zip包文件名entries,进行枚举操作。
			 */

			Enumeration<?> entries = zipfile.entries();

			/**
			 * 取第一个以"yaozhi"开头的条目
			 */
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String name = entry.getName();
				// Only the first matching entry is used; later entries with the same prefix are
				// ignored.
				if (name.startsWith("yaozhi")) {
					aporksourceName = name;
					break;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Keeps everything after the first underscore: "yaozhi_abc_def" splits into three parts
		// and substring(7) gives "abc_def". With no entry, the empty string splits to one part, so
		// "test" is returned.
		String[] strings = aporksourceName.split("_");
		if (strings != null && strings.length >= 2) {
			aporksourceName = aporksourceName.substring(strings[0].length() + 1);
			return aporksourceName;
		}
		return "test";
	}
}
