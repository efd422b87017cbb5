/*
 * Holds one ad's identifiers, source URLs, local download paths, playback settings and readiness
 * flags, and moves between Android components as a Parcelable. Download progress is recorded
 * through the set*Downloaded(String) methods, which store the local path and raise the matching
 * flag together. The banner variant also reads a frame of the downloaded file to derive a reduced
 * width:height ratio. Ordering by compareTo uses priority alone, whereas equals and hashCode use
 * ctvId alone, so ordering and equality depend on different fields. writeToParcel and the private
 * Parcel constructor must handle fields in the same sequence for CREATOR to rebuild an identical
 * model.
 */
package com.vm5.advideo.model;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.vm5.advideo.utils.Utils;
import com.vm5.advideo.utils.VM5Log;

/**
 * Data model for Ad, this will be parcelable, that means it could be send between Activity via Intent easily
 *
 */
public class AdVideoModel implements Parcelable, Comparable
{
	private static final String TAG = "AdVideoModel";
	
	/**
	 * ctvId alone decides equals and hashCode; these two are read and written through the
	 * getCtv_id and getCmp_id accessors.
	 */
	private String	ctvId,cmpId;
	private String	sid;
	/**
	 * URL of the banner video
	 */
	private String	bannerVideoUrl;
	/**
	 * URL of the content video
	 */
	private String	contentVideoUrl;
	/**
	 * URL of the background
	 */
	private String	backgroundUrl;
	private String	name;
	private String	detail;
	private String	referer;
	private String	adVideoRatio;
	private int size;
	
	//used for ordering ads, see compareTo
	private int priority;
	//should play how many times
	private int repeat;
	//time of its first play in ms, -1 while unplayed
	private long played;
	/**
	 * Each plain setter below only stores its path, while the matching set*Downloaded method also
	 * raises the flag that marks that download as done.
	 */
	private String	bannerDownloadedPath;
	private String	contentDownloadedPath;
	private String	backgroundDownloadPath;

	//contentType : see Constants.CONTENT_TYPE_*
	private int contentType;
	/**
	 * Outside parcel restoring, only the set*Downloaded methods change these, and only to true;
	 * nothing in this class clears them.
	 */
	private boolean	bannerDownloaded	= false;
	private boolean	contentDownloaded	= false;
	private boolean	backgroundDownloaded	= false;
	//this is used for check if the ad is ready to display 
	private boolean adReady = false;
	private long fetchTime;

	public long getFetchTime()
	{
		return fetchTime;
	}

	public void setFetchTime(long fetchTime)
	{
		this.fetchTime = fetchTime;
	}

	public String getBackgroundDownloadPath()
	{
		return backgroundDownloadPath;
	}

	public void setBackgroundDownloadPath(String background)
	{
		this.backgroundDownloadPath = background;
	}

	public String getBackgroundUrl()
	{
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl)
	{
		this.backgroundUrl = backgroundUrl;
	}
	
	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public AdVideoModel()
	{
	}

	/**
	 * Rebuilds a model from a Parcel written by writeToParcel, reading fields in exactly that
	 * order; reading out of step would shift every later value into the wrong field or type.
	 */
	private AdVideoModel(Parcel in)
	{
		ctvId = in.readString();
		cmpId = in.readString();
		sid = in.readString();
		bannerVideoUrl = in.readString();
		contentVideoUrl = in.readString();
		backgroundUrl = in.readString();
		name = in.readString();
		detail = in.readString();
		referer = in.readString();
		adVideoRatio = in.readString();

		//read boolean value from Parcel
		bannerDownloaded = in.readByte() != 0;
		contentDownloaded = in.readByte() != 0;
		backgroundDownloaded = in.readByte() != 0;
		adReady = in.readByte() != 0;
		
		repeat = in.readInt();
		
		bannerDownloadedPath = in.readString();
		contentDownloadedPath = in.readString();
		backgroundDownloadPath = in.readString();
		contentType = in.readInt();
		size = in.readInt();
		played = in.readLong();
		priority = in.readInt();
		fetchTime = in.readLong();
	}

	public int getContentType()
	{
		return contentType;
	}

	public void setContentType(int contentType)
	{
		VM5Log.i(TAG, "Set contentType = "+contentType);
		this.contentType = contentType;
	}

	public String getContentDownloadedPath()
	{
		return contentDownloadedPath;
	}

	public void setContentDownloadedPath(String contentDownloadedPath)
	{
		this.contentDownloadedPath = contentDownloadedPath;
	}

	public String getBannerDownloadedPath()
	{
		return bannerDownloadedPath;
	}

	public void setBannerDownloadedPath(String bannerDownloadedPath)
	{
		this.bannerDownloadedPath = bannerDownloadedPath;
	}

	public String getBannerVideoUrl()
	{
		return bannerVideoUrl;
	}

	public void setBannerVideoUrl(String bannerVideoUrl)
	{
		this.bannerVideoUrl = bannerVideoUrl;
	}

	public String getContentVideoUrl()
	{
		return contentVideoUrl;
	}

	public void setContentVideoUrl(String contentVideoUrl)
	{
		this.contentVideoUrl = contentVideoUrl;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDetail()
	{
		return detail;
	}

	public void setDetail(String detail)
	{
		this.detail = detail;
	}

	public String getReferer()
	{
		return referer;
	}

	public void setReferer(String referer)
	{
		this.referer = referer;
	}

	public String getSid()
	{
		return sid;
	}

	public void setSid(String sid)
	{
		this.sid = sid;
	}

	public String getCmp_id()
	{
		return cmpId;
	}

	public void setCmp_id(String cmp_id)
	{
		this.cmpId = cmp_id;
	}
	
	
	public long getPlayed()
	{
		return played;
	}

	public void setPlayed(long played)
	{
		this.played = played;
	}

	public boolean isAdReady()
	{
		return adReady;
	}

	public void setAdReady(boolean adReady)
	{
		this.adReady = adReady;
	}
	
	
	public String getAdVideoRatio()
	{
		return adVideoRatio;
	}

	public void setAdVideoRatio(String adVideoRatio)
	{
		this.adVideoRatio = adVideoRatio;
	}
	
	

	public boolean isBackgroundDownloaded()
	{
		return backgroundDownloaded;
	}

	/**
	 * Writes the same field that setBackgroundDownloadPath writes and also marks the background as
	 * downloaded; the path is not checked for an existing file.
	 */
	public void setBackgroundDownloaded(String backgroundDownloadedPath)
	{
		VM5Log.w(TAG, "backgroundDownloadedPath "+backgroundDownloadedPath);
		this.backgroundDownloadPath = backgroundDownloadedPath;
		this.backgroundDownloaded = true;
	}

	public boolean isContentDownloaded()
	{
		return contentDownloaded;
	}

	/**
	 * Like setContentDownloadedPath, but also sets contentDownloaded so isContentDownloaded
	 * reports true afterwards.
	 */
	public void setContentDownloaded(String path)
	{
		VM5Log.i(TAG, "setContentDownloaded = "+path);
		this.contentDownloadedPath = path;
		this.contentDownloaded = true;
	}

	public boolean isBannerDownloaded()
	{
		return bannerDownloaded;
	}

	/**
	 * Stores the path first, then opens the file with MediaMetadataRetriever to take a frame and
	 * reduce its width and height to a ratio string. If setDataSource throws, the exception leaves
	 * the method after the finally block, so bannerDownloaded stays false while
	 * bannerDownloadedPath already holds the new path.
	 */
	public void setBannerDownloaded(String path)
	{
		this.bannerDownloadedPath = path;
		int width, height;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bm;
		try
		{
			retriever.setDataSource(bannerDownloadedPath);
			bm = retriever.getFrameAtTime();
		} finally
		{
			// Release runs in finally so the retriever's resources are freed even when reading the
			// file fails; a failed release is only logged, so it cannot replace the outcome of the
			// try block.
			try
			{
				retriever.release();
			} catch (Exception e)
			{
				VM5Log.w(TAG, "retriever release failed: " + e);
			}
		}
		if (bm == null)
		{
			// no frame could be extracted, the ratio stays unchanged
		} else
		{
			height = bm.getHeight();
			width = bm.getWidth();

			// Both sides are divided by the value Utils.gcd returns for the frame size; a
			// 1920x1080 frame with a divisor of 120 yields 16:9, and 320x50 with 10 yields 32:5,
			// the same form as the Constants SIZE_* strings.
			int gcd = Utils.gcd(bm.getWidth(), bm.getHeight());

			adVideoRatio = (bm.getWidth() / gcd) + ":" + (bm.getHeight() / gcd);
			VM5Log.i("ratio", "adVideoRatio = "+adVideoRatio);
		}

		VM5Log.i(TAG, "setBannerDownloaded = "+bannerDownloadedPath);
		// The flag is set even when no frame was read, so a downloaded banner can keep its earlier
		// ratio, which is null on a freshly constructed model.
		this.bannerDownloaded = true;
	}

	public int getRepeat()
	{
		return repeat;
	}

	public void setRepeat(int repeat)
	{
		this.repeat = repeat;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 * Orders by priority only and ascending, so sorting a list puts the lowest priority value
	 * first; equal priorities compare as 0 whatever the ctvId. Passing anything other than an
	 * AdVideoModel throws ClassCastException at the cast.
	 */
	@Override
	public int compareTo(Object obj)
	{
		
		AdVideoModel objAdVideoModel = (AdVideoModel) obj;
		if(this.priority < objAdVideoModel.priority)
		{
			return -1;
		}else if(this.priority > objAdVideoModel.priority)
		{
			return 1;
		}else
		{
			return 0;
		}
		
	}
	
	/**
	 * Two models are equal when their ctvId strings are equal; every other field, including
	 * priority and download state, is ignored.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof AdVideoModel)
		{
			AdVideoModel model = (AdVideoModel)obj;
			return model.getCtv_id().equals(ctvId);
		}else
		{
			return false;
		}
	}

	/**
	 * Hashes only ctvId, with 0 for null, so models that equals treats as equal share a hash and
	 * behave as one key in a HashMap or HashSet.
	 */
	@Override
	public int hashCode()
	{
		return ctvId == null ? 0 : ctvId.hashCode();
	}
	
	public String getCtv_id()
	{
		return ctvId;
	}

	public void setCtv_id(String ctv_id)
	{
		this.ctvId = ctv_id;
	}

	/**
	 * Android calls CREATOR to rebuild models from a Parcel; createFromParcel goes through the
	 * private constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<AdVideoModel>	CREATOR			= new Parcelable.Creator<AdVideoModel>()
																			{
																				@Override
																				public AdVideoModel[] newArray(int size)
																				{

																					return createArray(size);
																				}

																				@Override
																				public AdVideoModel createFromParcel(Parcel source)
																				{
																					return parseParcel(source);

																				}

																				public AdVideoModel parseParcel(Parcel in)
																				{
																					return new AdVideoModel(in);
																				}

																				public AdVideoModel[] createArray(int size)
																				{
																					return new AdVideoModel[size];
																				}

																			} ;
	/**
	 * Returns 0 because the parcel holds only strings and primitives, with no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * This field order is the format the private Parcel constructor reads back, so keep the two in
	 * step. played and fetchTime are the longs; fetchTime comes last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.ctvId);
		dest.writeString(this.cmpId);
		dest.writeString(this.sid);
		dest.writeString(this.bannerVideoUrl);
		dest.writeString(this.contentVideoUrl);
		dest.writeString(this.backgroundUrl);
		dest.writeString(this.name);
		dest.writeString(this.detail);
		dest.writeString(this.referer);
		dest.writeString(this.adVideoRatio);
		// Each boolean goes out as one byte, 1 or 0, which the constructor turns back into a
		// boolean with != 0.
		dest.writeByte((byte) (this.bannerDownloaded ? 1 : 0));
		dest.writeByte((byte) (this.contentDownloaded ? 1 : 0));
		dest.writeByte((byte) (this.backgroundDownloaded ? 1 : 0));
		dest.writeByte((byte)(this.adReady ? 1 : 0));
		dest.writeInt(this.repeat);
		dest.writeString(this.bannerDownloadedPath);
		dest.writeString(this.contentDownloadedPath);
		dest.writeString(this.backgroundDownloadPath);
		dest.writeInt(this.contentType);
		dest.writeInt(this.size);
		dest.writeLong(this.played);
		dest.writeInt(this.priority);
		dest.writeLong(fetchTime);
	}

	
	
}
