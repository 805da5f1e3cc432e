/*
 * Loads an X.509 certificate and turns its public key into Base64 text, taking the certificate
 * from a file at a given path if one exists or from a bundled asset otherwise. That text is cached
 * in a map, stored under the caller's key or under a shared default entry. encryptKey and
 * decryptKey both get the key through getPublicKey, then pass the id through RSACoderCert and
 * SacaBase64 in opposite directions. decryptData is a separate static path that uses PBECoder with
 * a password and a Base64 salt. One shared instance holds the cache and the asset stream.
 */
package com.neusoft.saca.cloudpush.sdk.util;

import android.content.Context;
import android.util.Base64;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;

/**
 * 一些加密方法,主要用于本地密钥文件加密和解密
 */
public class EncryptUtil {
	private static final String TAG = "EncryptUtil";

	private static EncryptUtil encryptUtil;

	/**
	 * Returns the lazily created shared instance; the outer check skips the lock once it exists,
	 * and the inner check stops two threads from both creating one.
	 */
	public static EncryptUtil getInstance() {
		if (null != encryptUtil) {
			return encryptUtil;
		}
		synchronized (EncryptUtil.class) {
			if (null == encryptUtil) {
				encryptUtil = new EncryptUtil();
			}
		}

		return encryptUtil;

	}

	/**
	 * 默认证书文件
	 */
	private static final String DEF_CERTIFICATION_FILE = "certification/cloudpush.cert";
	/**
	 * 默认私钥key
	 */
	private static final String DEF_PRIV_KEY = "DEFAULT_PRIVATE_KEY";
	/**
	 * 加密id的分隔符
	 */
	public static final String ENCRYPT_SPE = ":";
	/**
	 * PKCS12证书
	 */
	private static final String ENCRYPT_TYPE = "PKCS12";

	/**
	 * 默认证书文件流
	 */
	private InputStream defaultCerts = null;
	/**
	 * Base64 public-key text: keys read from a local certificate file sit under the caller's cKey,
	 * and the asset certificate's key sits under DEF_PRIV_KEY.
	 */
	private HashMap<String, String> certsMap = new HashMap<String, String>();

	/**
	 * 获取默认证书文件流
	 * 
	 * @return
	 */
	public InputStream getDefaultCert(Context context) {
		// The asset is opened once and the same stream is handed back afterwards; on IOException
		// the field stays null, so a later call tries again.
		if (null != defaultCerts) {
			return defaultCerts;
		}

		try {
			defaultCerts = context.getAssets().open(DEF_CERTIFICATION_FILE);
		} catch (IOException e) {
			CPLog.e(TAG, "getDefaultKeystore", e);
		}

		return defaultCerts;
	}

	/**
	 * 获取公钥
	 * 
	 * @param cKey
	 * @param context
	 * @param localCertPath
	 * @return
	 */
	public String getPublicKey(String cKey, Context context, String localCertPath) {
		InputStream certsStream = null;
		// The cKey lookup comes before any file check, so a cached entry is returned without
		// looking at the disk.
		String key = certsMap.get(cKey);
		if (null != key) {
			return key;
		}
		try {
			File certFile = new File(localCertPath);
			// Whether the file exists decides both where the certificate comes from and which map
			// entry the result is stored under.
			boolean usePrivateKey = certFile.exists();
			if (usePrivateKey) {
				certsStream = new FileInputStream(certFile);
			} else {
				key = certsMap.get(DEF_PRIV_KEY);
				if (null != key) {
					return key;
				}
				certsStream = getDefaultCert(context);
			}
			// A null stream means the asset could not be opened; the method then falls through to
			// return null.
			if (null != certsStream) {
				CertificateFactory factory = CertificateFactory.getInstance("x509");
				Certificate x509Certs = factory.generateCertificate(certsStream);
				key = EncryptCoder.encryptBASE64(x509Certs.getPublicKey().getEncoded());
				if (usePrivateKey) {
					certsMap.put(cKey, key);
				} else {
					certsMap.put(DEF_PRIV_KEY, key);
				}
				return key;
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, such as an unreadable or unparsable certificate, ends here with null, which
		// callers treat as no key.
		return null;
	}

	/**
	 * 加密用户id
	 * 
	 * @param cKey
	 * 
	 * @param id
	 * @param context
	 * @return
	 */
	public String encryptKey(String cKey, String id, Context context, String localCertPath) {

		String key = getPublicKey(cKey, context, localCertPath);
		// Without a key the id comes back unchanged, and the same happens if encryption throws.
		if (null != key) {
			// 对分配的id进行加密
			try {
				byte[] encryptedId = RSACoderCert.encryptByPrivateKey(id.getBytes(), key);
				return SacaBase64.encodeToString(encryptedId, Base64.DEFAULT);
			} catch (Exception e) {
				CPLog.e(TAG, "encryptKey error", e);
			}
		}

		return id;
	}

	/**
	 * 解密用户id
	 * 
	 * @param cKey
	 * 
	 * @param id
	 * @param context
	 * @param localCertPath
	 * @return
	 */
	public String decryptKey(String cKey, String id, Context context, String localCertPath) {
		String key = getPublicKey(cKey, context, localCertPath);
		if (null != key) {
			// 对分配的id进行解密
			try {
				// Reverses the steps of encryptKey; any decoding or decryption error gives null
				// rather than the input.
				byte[] decode = SacaBase64.decode(id, Base64.DEFAULT);
				byte[] decryptedId = RSACoderCert.decryptByPublicKey(decode, key);
				return new String(decryptedId);
			} catch (Exception e) {
				CPLog.e(TAG, "decryptKey error");
			}
		}

		return null;
	}

	/**
	 * 解密数据
	 * 
	 * @param data 数据
	 * @param keyStr 密钥
	 * @param salt 盐
	 * @return
	 */
	public static String decryptData(String data, String keyStr, String salt) {
		// A null argument returns data unchanged; otherwise data and salt are both Base64-decoded
		// and the bytes decrypted with keyStr, giving null on error.
		if (null == data || null == keyStr || null == salt) {
			return data;
		}

		try {
			byte[] decrypted = PBECoder.decrypt(PBECoder.decryptBASE64(data), keyStr, PBECoder.decryptBASE64(salt));
			return new String(decrypted);
		} catch (Exception e) {
			CPLog.e(TAG, "decryptData error", e);
		}
		return null;
	}

}
