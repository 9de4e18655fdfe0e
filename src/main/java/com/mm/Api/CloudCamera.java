/*
 * Holds the settings for a cloud-recorded stream: an m3u8 address, slice prefix and decryption
 * data from the constructor, plus storage host, bucket, path and credential fields that are set
 * afterwards. Accessors read and write these fields directly with no checks. toString builds a
 * bucket.host/path summary, and toJsonString serializes the object with Gson.
 */
package com.mm.Api;

import com.google.gson.Gson;

public class CloudCamera extends Camera
{
	public static final String CLASS_NAME = "CloudCamera";
	private String  m_pcVerifier;
	private String  m_pcCryptType;
	private String  m_pcUserName;
	private String  m_pcPasswd;
	private String  m_pcHost;
	private String  m_pcBucket;
	private String  m_pcPath;
	private String  m_pcFAQIP;
	private String  m_pcFAQPort;
	private String  m3uUrl;
	private String slicePrefix;
	private String decryptKey;
	private boolean needDecrypt;
	
	
	/**
	 * Only the playlist URL, slice prefix, key and decryption flag come from the constructor; the
	 * other fields stay null until their setters run. It also sets the inherited class name to
	 * CLASS_NAME.
	 */
	public CloudCamera(String m3u8Url,String slicePrefix,String decryptKey,boolean needDecrypt)
	{
		this.m3uUrl = m3u8Url;
		this.slicePrefix = slicePrefix;
		this.decryptKey = decryptKey;
		this.needDecrypt = needDecrypt;
    	className=CLASS_NAME;
	}
	
	public String getVerifier()
	{
		return m_pcVerifier;
	}
	
	public String getCryptType()
	{
		return m_pcCryptType;
	}
	
	public String getUserName()
	{
		return m_pcUserName;
	}
	
	public String getPasswd()
	{
		return m_pcPasswd;
	} 
	
	public String getHost()
	{
		return m_pcHost;
	}
	
	public String getBucket()
	{
		return m_pcBucket;
	}
	
	public String getPath()
	{
		return m_pcPath;
	}
	
	public String getFAQIP()
	{
		return m_pcFAQIP;
	}
	
	public String getFAQPort()
	{
		return m_pcFAQPort;
	}
	
	public String getM3u8Url()
	{
		return m3uUrl;
	}

	public void setVerifier(String Verifier)
	{
		m_pcVerifier = Verifier;
	}
	
	public void setCryptType(String CryptType)
	{
		m_pcCryptType = CryptType;
	}
	
	public void setUserName(String UserName)
	{
		m_pcUserName = UserName;
	}
	
	public void setPasswd(String Passwd)
	{
		m_pcPasswd = Passwd;
	}
	
	public void setHost(String Host)
	{
		m_pcHost = Host;
	}
	
	public void setBucket(String Bucket)
	{
		m_pcBucket = Bucket;
	}
	
	public void setPath(String Path)
	{
		m_pcPath = Path;
	}
	
	public void setFAQIP(String FAQIP)
	{
		m_pcFAQIP = FAQIP;
	}
	
	public void setFAQPort(String FAQPort)
	{
		m_pcFAQPort = FAQPort;
	}

	public void setM3u8Url(String m3u8Url) {
		this.m3uUrl = m3u8Url;
	}
	
	public String getSlicePrefix() {
		return slicePrefix;
	}

	public void setSlicePrefix(String slicePrefix) {
		this.slicePrefix = slicePrefix;
	}

	public String getDecryptKey() {
		return decryptKey;
	}

	public void setDecryptKey(String decryptKey) {
		this.decryptKey = decryptKey;
	}

	public boolean getNeedDecrypt() {
		return needDecrypt;
	}

	public void setNeedDecrypy(boolean needDecrypt) {
		this.needDecrypt = needDecrypt;
	}

	@Override
    public String toString()
    {
        // With bucket "b", host "h" and path "p", this yields "ClouldCamera [filePath=b.h/p]".
        // Unset fields appear as "null".
        return "ClouldCamera [filePath=" + m_pcBucket + "." + m_pcHost +"/" + m_pcPath + "]";
    }
	
	@Override
    public String toJsonString()
    {
        //@formatter:off
        Gson gson = new Gson();
        // Passing the runtime class makes Gson serialize with this object's actual type, so the
        // fields declared in this class are included.
        return gson.toJson(this, this.getClass());
        //@formatter:on
    }
}
