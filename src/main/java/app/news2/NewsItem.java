package app.news2;

/**
 * Holds one notification row; type is the message code used to decide what a tap opens.
 */
public class NewsItem {
	String headline, newsDate, refId, language;
	String type;

	/**
	 * @return the headline
	 */
	public String getHeadline() {
		return headline;
	}

	/**
	 * @return the newsDate
	 */
	public String getNewsDate() {
		return newsDate;
	}

	/**
	 * @return the refId
	 */
	public String getRefId() {
		return refId;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	
	public String getLanguage(){
		return language;
	}

	/**
	 * @param newsDate the newsDate to set
	 */
	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}
	
	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @param headline the headline to set
	 */
	public void setHeadline(String headline) {
		this.headline = headline;
	}

	/**
	 * @param refId the refId to set
	 */
	public void setRefId(String refId) {
		this.refId = refId;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	
}
