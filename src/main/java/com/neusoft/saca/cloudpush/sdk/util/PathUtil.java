/*
 * Builds, and creates where needed, per-account local paths for pushed content under
 * /neusoft/cloudpush/ on one shared root directory. getStorageDir picks that root once and caches
 * it in the static storageDir: external storage, or the app files directory if that is missing.
 * getLocalPathFile maps a message type to data/<account>/<type>/, and the public builders append a
 * timestamped name or a .png name, or search for a web index.html. initDirs creates the type
 * directories and a log directory, and getters without a Context rely on storageDir being set
 * earlier.
 */
package com.neusoft.saca.cloudpush.sdk.util;

import android.content.Context;
import android.os.Environment;

import com.neusoft.saca.cloudpush.sdk.message.MessageType;

import java.io.File;
import java.io.FilenameFilter;

public class PathUtil {

	/**
	 * Shared root that the path getters resolve against; while it is null, new File(null, child)
	 * gives a path relative to the working directory.
	 */
	private static File storageDir;

	private static final String audioPathName = "/audio/";// 本地音频文件目录
	private static final String imagePathName = "/image/";// 本地图片文件目录
	private static final String videoPathName = "/video/";// 本地视频文件目录
	private static final String filePathName = "/file/";// 本地常规文件文件目录
	private static final String messagePathName = "/message/";// 本地消息文件目录
	private static final String webPathName = "/web/";
	private static final String netdiskDownloadPathName = "/netdisk/";// 网盘下载本地文件目录
	private static final String meetingPathName = "/meeting/";// 会议录像本地文件目录

	/**
	 * Cached result of getSdkRootPath; after the first call it is returned without checking that
	 * the directory still exists.
	 */
	private static String sdkPathDir = "";

	private static final String BASE_CLOUDPUSH_PATH = "/neusoft/cloudpush/";
	/**
	 * 初始化路径
	 * 
	 * @param account
	 *            当前登录的账号
	 * @param context
	 */
	public static void initDirs(String account, Context context) {

		initPath(MessageType.AUDIO, account, context);
		initPath(MessageType.IMAGE, account, context);
		initPath(MessageType.TXT, account, context);
		initPath(MessageType.VIDEO, account, context);
		initPath(MessageType.FILE, account, context);
		initPath(MessageType.WEBLINK, account, context);

		// Creates the log folder beside data/ and sdk/ under the same base path.
		File path = new File(getStorageDir(context), BASE_CLOUDPUSH_PATH
				+ "log/");
		if (!path.exists()) {
			path.mkdirs();
		}

	}

	public static String getSdkRootPath(Context context) {
		if (!StringUtil.isEmpty(sdkPathDir)) {
			return sdkPathDir;
		}

		File tmpRoot = new File(getStorageDir(context),
				BASE_CLOUDPUSH_PATH + "sdk/");

		if (!tmpRoot.exists()) {
			tmpRoot.mkdirs();
		}

		sdkPathDir = tmpRoot.getAbsolutePath();

		// lastIndexOf is always below length, so any path longer than one character gets a slash,
		// e.g. .../cloudpush/sdk becomes .../cloudpush/sdk/.
		if (sdkPathDir.lastIndexOf("/") < sdkPathDir.length()
				&& sdkPathDir.length() > 1) {
			sdkPathDir += "/";
		}

		return sdkPathDir;
	}

	/**
	 * 获取图片文件的本地路径
	 * 
	 * @param urlPath
	 *            原始文件服务URL路径
	 * @return
	 */
	public static File getImagePath(String urlPath) {
		String filePath = getLocalPathFile(MessageType.IMAGE, urlPath);

		// urlPath takes the place of the account segment, giving
		// /neusoft/cloudpush/data/<urlPath>/image/ under storageDir.
		return new File(storageDir, filePath);
	}

	/**
	 * 获取文件的本地路径
	 * 
	 * @param urlPath
	 *            原始文件服务URL路径
	 * @return
	 */
	public static File getAudioPath(String urlPath) {
		String filePath = getLocalPathFile(MessageType.AUDIO, urlPath);

		return new File(storageDir, filePath);
	}

	/**
	 * 获取文件的本地路径
	 * 
	 * @param urlPath
	 *            原始文件服务URL路径
	 * @return
	 */
	public static File getFilePath(String urlPath) {
		String filePath = getLocalPathFile(MessageType.FILE, urlPath);

		return new File(storageDir, filePath);
	}

	/**
	 * 获取文件的本地路径
	 * 
	 * @param urlPath
	 *            原始文件服务URL路径
	 * @return
	 */
	public static File getVideoPath(String urlPath) {
		String filePath = getLocalPathFile(MessageType.VIDEO, urlPath);

		return new File(storageDir, filePath);
	}

	/**
	 * 获取消息的临时的本地路径(用户消息记录）
	 * 
	 * @param urlPath
	 *            原始文件服务URL路径
	 * @return
	 */
	public static File getMessagePath(String urlPath) {
		String filePath = getLocalPathFile(MessageType.TXT, urlPath);

		return new File(storageDir, filePath);
	}

	public File getWebPath(String urlPath) {
		String filePath = getLocalPathFile(MessageType.WEBLINK, urlPath);

		return new File(storageDir, filePath);
	}

	/**
	 * 获取本地存储路径
	 * 
	 * @return
	 */
	private static File getStorageDir(Context context) {
		if (storageDir == null) {
			File path = Environment.getExternalStorageDirectory();

			// The chosen root is cached, so the files-directory fallback is only checked on the
			// first call.
			if (path.exists()) {
				storageDir = path;
			} else {

				path = context.getFilesDir();

				storageDir = path;
			}
		}

		return storageDir;
	}

	/**
	 * 根据消息类型,生成相对的本地存储区域以及账号的目录
	 * 
	 * @param msgType
	 *            消息类型
	 * @param account
	 *            当前登录的账号
	 * @param context 
	 * @return 当前存储路径
	 */
	private static File initPath(MessageType msgType, String account,
			Context context) {
		// The account becomes a directory name, e.g. AUDIO and "u1" give
		// /neusoft/cloudpush/data/u1/audio/.
		String filePath = getLocalPathFile(msgType, account);

		File rootPath = getStorageDir(context);

		File storagePath = new File(rootPath, filePath);

		if (!storagePath.exists()) {
			// 不存在，创建一下
			storagePath.mkdirs();
		}

		return storagePath;
	}

	/**
	 * 获取临时文件的路径名称
	 * 
	 * @param file
	 * @return
	 */
	public static File getTempPath(File file) {
		// Appends .tmp to the absolute path, e.g. /x/a.jpg becomes /x/a.jpg.tmp.
		return new File(file.getAbsoluteFile() + ".tmp");
	}

	/**
	 * 获取消息的类型的路径
	 * 
	 * @param msgType
	 *            消息类型
	 * @param account
	 *            当前登录的账号
	 * @return
	 */
	private static String getLocalPathFile(MessageType msgType, String account) {

		// TXT and the other listed types keep /image/, so getMessagePath and the TXT directory
		// from initDirs both use it. Only enum constants not listed fall to /message/.
		String pathName = imagePathName;

		switch (msgType) {
		case AUDIO:
			pathName = audioPathName;
			break;
		case FILE:
			pathName = filePathName;
			break;
		case VIDEO:
			pathName = videoPathName;
			break;
		case WEBLINK:
			pathName = webPathName;
			break;
		case IMAGE:
		case TXT:
		case COMMAND:
		case CONFIRM:
		case LOCATION:
		case NOTIFICATION:
		case USERDEF:
			break;
		default:
			pathName = messagePathName;
			break;
		}

		return BASE_CLOUDPUSH_PATH + "data/" + account + pathName;
	}

	/**
	 * 获取消息的类型的路径
	 * 
	 * @param msgType
	 *            消息类型
	 * @param account
	 *            当前登录的账号
	 * @param timeStamp
	 *            消息时间戳
	 * @return
	 */
	public static String getLocalPathFile(MessageType msgType, String account,
			long timeStamp, String fileName) {

		String filePath = getLocalPathFile(msgType, account);

		String fullPathName = "";

		// Only the last segment is kept, e.g. timeStamp 100 and "a/b.jpg" give
		// .../image/100-b.jpg.
		if (fileName.contains("/")) {
			fullPathName = filePath + String.valueOf(timeStamp) + "-"
					+ fileName.substring(fileName.lastIndexOf("/") + 1);
		} else {
			fullPathName = filePath + String.valueOf(timeStamp) + "-"
					+ fileName;
		}

		// Unlike getStorageDir, this sets only the external storage root and has no
		// files-directory fallback.
		if (storageDir == null) {
			storageDir = Environment.getExternalStorageDirectory();
		}

		File fPath = new File(storageDir, fullPathName);

		return fPath.getAbsolutePath();
	}

	/**
	 * 获取Web方式的本地文件路径
	 * 
	 * @param currentAccount
	 * @param timeStamp
	 * @return 本地的Web内容路径 <br>
	 *         如果存在index.html文件，则返回该文件的本地路径 <br>
	 *         如果不存在index.html文件，则返回原有路径
	 */
	public static String getLocalPathFileWeb(String currentAccount,
			long timeStamp) {

		String fullPathName = getLocalPathFile(MessageType.WEBLINK,
				currentAccount) + String.valueOf(timeStamp);

		if (storageDir == null) {
			storageDir = Environment.getExternalStorageDirectory();
		}

		File fPath = new File(storageDir, fullPathName);

		// The folder is named by the timestamp alone, e.g. .../data/u1/web/100, and is then
		// searched for index.html.
		return getWebIndexFile(fPath.getAbsolutePath());
	}

	public static String getWebIndexFile(String path) {
		File webpath = new File(path);
		// The leading slash is resolved under webpath, so this is webpath/index.html.
		File indexFile = new File(webpath, "/" + WEB_INDEX_FILE);

		if (webpath.exists()) {
			if (indexFile.exists()) {
				return indexFile.getAbsolutePath();
			} else {
				// Searches one level of subdirectories and returns the first index.html found;
				// listFiles gives no fixed order. If nothing matches, the missing top-level index
				// path is returned.
				File[] tmpList = webpath.listFiles();

				for (File file : tmpList) {
					if (file.isDirectory()) {
						// IndexFilter is an inner class, so it needs an outer PathUtil instance.
						File[] htmFiles = file.listFiles(new PathUtil().new IndexFilter());

						if (htmFiles.length > 0) {
							return htmFiles[0].getAbsolutePath();
						}
					}
				}

			}
		}

		return indexFile.getAbsolutePath();
	}

	private static final String WEB_INDEX_FILE = "index.html";

	class IndexFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			return WEB_INDEX_FILE.equals(name);
		}

	}

	/**
	 * 获取视频文件的缩略图
	 * 
	 * @param currentAccount
	 * @param timeStamp
	 * @return 视频文件的缩略图本地路径
	 */
	public static String getLocalPathFileVideoThn(String currentAccount,
			long timeStamp) {

		// The thumbnail sits in the account's video folder, named <timeStamp>.png.
		String fullPathName = getLocalPathFile(MessageType.VIDEO,
				currentAccount) + String.valueOf(timeStamp) + ".png";

		if (storageDir == null) {
			storageDir = Environment.getExternalStorageDirectory();
		}

		File fPath = new File(storageDir, fullPathName);

		return fPath.getAbsolutePath();
	}
}
