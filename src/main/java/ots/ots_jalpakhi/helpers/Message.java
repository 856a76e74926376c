package ots.ots_jalpakhi.helpers;

/**
 * Holds one stored message. The constructor takes img before url, unlike the table's url, urlname,
 * img order. _read stays null until setRead is called.
 */
public class Message {

    //private variables
    String _mtitle;
    String _mbody;
    String _mimg;
    String _murl;
    String _murlname;
    String _datetime;
    String _read;

    // Empty constructor
    public Message() {

    }

    // constructor
    public Message(String mt, String body, String img, String url, String urlname, String dt) {
        this._mtitle = mt;
        this._mbody = body;
        this._mimg = img;
        this._murl = url;
        this._murlname = urlname;
        this._datetime = dt;
    }

    // getting Msg Title
    public String getTitle() {
        return this._mtitle;
    }

    // setting Msg Title
    public void setTitle(String title) {
        this._mtitle = title;
    }


    // getting Msg Body
    public String getBody() {
        return this._mbody;
    }

    // setting Msg Body
    public void setBody(String body) {
        this._mbody = body;
    }

    // getting Msg Img
    public String getImg() {
        return this._mimg;
    }

    // setting Msg Img
    public void setImg(String img) {
        this._mimg = img;
    }

    // getting Msg Url
    public String getUrl() {
        return this._murl;
    }

    // setting Msg Url
    public void setUrl(String url) {
        this._murl = url;
    }


    // getting Msg UrlName
    public String getUrlName() {
        return this._murlname;
    }

    // setting Msg UrlName
    public void setUrlName(String urlname) {
        this._murlname = urlname;
    }

    // getting Msg Date & Time
    public String getDT() {
        return this._datetime;
    }

    // setting Msg Date & Time
    public void setDT(String dt) {
        this._datetime = dt;
    }

    // getting Msg Read/Unread
    public String getRead() {
        return this._read;
    }

    // setting Msg Read/Unread
    public void setRead(String read) {
        this._read = read;
    }


}
