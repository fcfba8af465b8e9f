/*
 * Holds one cached response: the URI it belongs to, the body as bytes, and the time it was stored.
 * CacheItemRepository builds these from rows and writes them back.
 */
package nl.elrilor.repository;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class CacheItem {

    /**
     * Stays null until a row id is known; of the constructors, only the four-argument one sets it.
     */
    private Long id;

    private String uri;

    private byte[] content;

    private Date lastModificationDate;


    public CacheItem() {
    }

    public CacheItem(String uri, String content) {
        this.uri = uri;
        // getBytes uses the platform charset, which is UTF-8 on Android, matching the decoding in
        // getContentAsString. A null content throws here.
        this.content = content.getBytes();
        lastModificationDate = new Date();
    }

    public CacheItem(Long id, String uri, byte[] content, Date lastModificationDate) {
        super();
        this.id = id;
        this.uri = uri;
        this.content = content;
        this.lastModificationDate = lastModificationDate;
    }

    public CacheItem(String uri, byte[] content, Date lastModificationDate) {
        super();
        this.uri = uri;
        this.content = content;
        this.lastModificationDate = lastModificationDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentAsString() {
        String contentAsString = null;
        try {
            // Returns null only if UTF-8 were unsupported, but Java requires every platform to
            // support it.
            contentAsString = new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //ignore. 
        }
        return contentAsString;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

}
