/*
 * Carries a feed reply between Android components by flattening it into a Parcel: code, status,
 * message and one Data page. Data holds the page number and a list of Feed items. Each Feed nests
 * Entities (which wraps one Media), an Engagement and a list of Sector. Every class writes its
 * fields in writeToParcel and reads them back in the same order in its Parcel constructor, and
 * each nested object goes through its own writeToParcel, so the whole tree round-trips. A field
 * change in any class must be made in both of its methods together, or later reads shift onto the
 * wrong values.
 */
package in.weldalix.cconnect.model_beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FeedDataBean implements Parcelable {

    private int code;
    private String status;
    private String message;
    private Data data;

    /**
     * The framework calls createFromParcel to rebuild an instance and newArray to allocate typed
     * arrays; the field must be public static and named CREATOR, or unparceling by class fails.
     */
    public static final Creator<FeedDataBean> CREATOR = new Creator<FeedDataBean>() {
        @Override
        public FeedDataBean createFromParcel(Parcel in) {
            return new FeedDataBean(in);
        }

        @Override
        public FeedDataBean[] newArray(int size) {
            return new FeedDataBean[size];
        }
    };

    /**
     * Lets code build an empty bean and fill it through the setters.
     */
    public FeedDataBean() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: the int code, then status, message and data.
     * Swapping the two string reads would not throw; it would silently exchange their values.
     */
    protected FeedDataBean(Parcel in) {
        code = in.readInt();
        status = in.readString();
        message = in.readString();
        // Data's class loader lets the parcel find the Data class by the name written with it; a
        // null data written earlier comes back as null.
        data = in.readParcelable(Data.class.getClassLoader());
    }

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(status);
        dest.writeString(message);
        // writeParcelable records the class name of data before its contents, which is what lets
        // readParcelable pick the matching CREATOR.
        dest.writeParcelable(data, flags);
    }

    /**
     * Holds one page of feed items together with its page number.
     */
    public static class Data implements Parcelable {

        private ArrayList<Feed> feeds;
        private int page;

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        public Data() {
        }

        /**
         * page is read before feeds to match writeToParcel. The list is created first because
         * readList only appends into the list it is given, so a feeds list that was null on the
         * write side comes back empty rather than null.
         */
        protected Data(Parcel in) {
            page = in.readInt();
            feeds = new ArrayList<>();
            // Each element was written with its class name, and Feed's class loader is what lets
            // readList rebuild Feed objects from it.
            in.readList(feeds, Feed.class.getClassLoader());
        }

        public ArrayList<Feed> getFeeds() {
            return feeds;
        }

        public int getPage() {
            return page;
        }

        public void setFeeds(ArrayList<Feed> feeds) {
            this.feeds = feeds;
        }

        public void setPage(int page) {
            this.page = page;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(page);
            // writeList stores each Feed as a tagged value carrying its class name, so the list
            // may hold only values a Parcel can write, here Parcelable Feed objects.
            dest.writeList(feeds);
        }
    }

    /**
     * One feed item: identity, title and description, times, a web link, an attachment flag and
     * string, plus nested entities, engagement and a sector list.
     */
    public static class Feed implements Parcelable {

        private Engagement engagement;
        private ArrayList<Sector> sectors;
        private Entities entities;
        private String content_attachment;
        private String created_at;
        /**
         * Times appear twice: created_time and publish_time as ints, and created_at and
         * publish_date as strings. Nothing here keeps each pair consistent.
         */
        private int created_time;
        private String feed_description;
        private String id;
        /**
         * Stored as an int flag next to the content_attachment string; the code does not check
         * that the two agree.
         */
        private int is_content_attachment;
        private String publish_date;
        private int publish_time;
        private int storeId;
        private String title;
        private String webview_url;
        /**
         * The field is spelled seactorTitle, while its accessors are getSectorTitle and
         * setSectorTitle.
         */
        private String seactorTitle;
        private String sectorId;


        public static final Creator<Feed> CREATOR = new Creator<Feed>() {
            @Override
            public Feed createFromParcel(Parcel in) {
                return new Feed(in);
            }

            @Override
            public Feed[] newArray(int size) {
                return new Feed[size];
            }
        };

        public Feed() {
        }

        /**
         * Reads follow writeToParcel, not the field declarations: id comes first here although
         * engagement is declared first. For example, storeId is written second and created_time
         * third, both as ints, so swapping those two reads would quietly give each the other's
         * value.
         */
        protected Feed(Parcel in) {
            id = in.readString();
            storeId = in.readInt();
            created_time = in.readInt();
            created_at = in.readString();
            title = in.readString();
            feed_description = in.readString();
            publish_time = in.readInt();
            publish_date = in.readString();
            webview_url = in.readString();
            content_attachment = in.readString();
            is_content_attachment = in.readInt();
            // The nested objects are read with their own class loaders, entities then engagement,
            // matching the two writeParcelable calls.
            entities = in.readParcelable(Entities.class.getClassLoader());
            engagement = in.readParcelable(Engagement.class.getClassLoader());
            // A fresh list is filled by readList, so a sectors list that was null on the write
            // side returns as empty.
            sectors = new ArrayList<>();
            in.readList(sectors, Sector.class.getClassLoader());
            // The two sector strings come after the list because they were the last values
            // written.
            seactorTitle = in.readString();
            sectorId = in.readString();
        }


        public String getContentAttachment() {
            return content_attachment;
        }

        public String getCreatedAt() {
            return created_at;
        }

        public int getCreatedTime() {
            return created_time;
        }

        public Engagement getEngagement() {
            return engagement;
        }

        public Entities getEntities() {
            return entities;
        }

        public String getFeedDescription() {
            return feed_description;
        }

        public String getId() {
            return id;
        }

        public int getIsContentAttachment() {
            return is_content_attachment;
        }

        public String getPublishDate() {
            return publish_date;
        }

        public int getPublishTime() {
            return publish_time;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller that edits it changes this Feed.
         */
        public ArrayList<Sector> getSectors() {
            return sectors;
        }

        public int getStoreId() {
            return storeId;
        }

        public String getTitle() {
            return title;
        }

        public String getWebviewUrl() {
            return webview_url;
        }

        public String getSectorTitle() {
            return seactorTitle;
        }

        public void setContentAttachment(String content_attachment) {
            this.content_attachment = content_attachment;
        }

        public void setCreatedAt(String created_at) {
            this.created_at = created_at;
        }

        public void setCreatedTime(int created_time) {
            this.created_time = created_time;
        }

        public void setEngagement(Engagement engagement) {
            this.engagement = engagement;
        }

        public void setEntities(Entities entities) {
            this.entities = entities;
        }

        public void setFeedDescription(String feed_description) {
            this.feed_description = feed_description;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsContentAttachment(int is_content_attachment) {
            this.is_content_attachment = is_content_attachment;
        }

        public void setPublishDate(String publish_date) {
            this.publish_date = publish_date;
        }

        public void setPublishTime(int publish_time) {
            this.publish_time = publish_time;
        }

        public void setSectorTitle(String seactorTitle) {
            this.seactorTitle = seactorTitle;
        }

        public String getSectorId() {
            return sectorId;
        }

        public void setSectorId(String sectorId) {
            this.sectorId = sectorId;
        }

        public void setSectors(ArrayList<Sector> sectors) {
            this.sectors = sectors;
        }

        public void setStoreId(int storeId) {
            this.storeId = storeId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWebviewUrl(String webview_url) {
            this.webview_url = webview_url;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the contract with the Parcel constructor; a field added here
            // must be read at the same position there.
            dest.writeString(id);
            dest.writeInt(storeId);
            dest.writeInt(created_time);
            dest.writeString(created_at);
            dest.writeString(title);
            dest.writeString(feed_description);
            dest.writeInt(publish_time);
            dest.writeString(publish_date);
            dest.writeString(webview_url);
            dest.writeString(content_attachment);
            dest.writeInt(is_content_attachment);
            dest.writeParcelable(entities, flags);
            dest.writeParcelable(engagement, flags);
            // Sector elements go through writeList as tagged Parcelable values.
            dest.writeList(sectors);
            dest.writeString(seactorTitle);
            dest.writeString(sectorId);
        }
    }

    /**
     * A sector reference made of an int id and a name, parcelled id first.
     */
    public static class Sector implements Parcelable {
        private int id;
        private String name;


        public static final Creator<Sector> CREATOR = new Creator<Sector>() {
            @Override
            public Sector createFromParcel(Parcel in) {
                return new Sector(in);
            }

            @Override
            public Sector[] newArray(int size) {
                return new Sector[size];
            }
        };

        public Sector() {
        }

        protected Sector(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }
    }

    /**
     * Holds likes, shares and comments for a Feed: is_liked is an int flag and the three counts
     * are strings.
     */
    public static class Engagement implements Parcelable {

        private int is_liked;
        private String like_count;
        private String share_count;
        private String comment_count;

        public static final Creator<Engagement> CREATOR = new Creator<Engagement>() {
            @Override
            public Engagement createFromParcel(Parcel in) {
                return new Engagement(in);
            }

            @Override
            public Engagement[] newArray(int size) {
                return new Engagement[size];
            }
        };

        public Engagement() {
        }

        /**
         * is_liked is read first, then the like, share and comment counts, the same order
         * writeToParcel uses.
         */
        protected Engagement(Parcel in) {
            is_liked = in.readInt();
            like_count = in.readString();
            share_count = in.readString();
            comment_count = in.readString();
        }

        public String getCommentCount() {
            return comment_count;
        }

        public int getIsLiked() {
            return is_liked;
        }

        public String getLikeCount() {
            return like_count;
        }

        public String getShareCount() {
            return share_count;
        }

        public void setCommentCount(String comment_count) {
            this.comment_count = comment_count;
        }

        public void setIsLiked(int is_liked) {
            this.is_liked = is_liked;
        }

        public void setLikeCount(String like_count) {
            this.like_count = like_count;
        }

        public void setShareCount(String share_count) {
            this.share_count = share_count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(is_liked);
            dest.writeString(like_count);
            dest.writeString(share_count);
            dest.writeString(comment_count);
        }
    }

    /**
     * Wraps the single Media of a Feed; its parcel holds only that nested object.
     */
    public static class Entities implements Parcelable {
        private Media media;

        public static final Creator<Entities> CREATOR = new Creator<Entities>() {
            @Override
            public Entities createFromParcel(Parcel in) {
                return new Entities(in);
            }

            @Override
            public Entities[] newArray(int size) {
                return new Entities[size];
            }
        };

        public Entities() {
        }

        protected Entities(Parcel in) {
            // Returns null when media was null at write time.
            media = in.readParcelable(Media.class.getClassLoader());
        }

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media media) {
            this.media = media;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(media, flags);
        }
    }

    /**
     * Describes a media item by type, thumbnail URL and media URL, parcelled in that order.
     */
    public static class Media implements Parcelable {

        private String type;
        private String media_thumb_url;
        private String media_url;

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };

        public Media() {
        }

        /**
         * This order (type, thumbnail, then URL) differs from FeedMediaModel's, so a parcel
         * written by one of the two classes cannot be read by the other.
         */
        protected Media(Parcel in) {
            type = in.readString();
            media_thumb_url = in.readString();
            media_url = in.readString();
        }

        public String getMediaThumbUrl() {
            return media_thumb_url;
        }

        public String getMediaUrl() {
            return media_url;
        }

        public String getType() {
            return type;
        }

        public void setMediaThumbUrl(String media_thumb_url) {
            this.media_thumb_url = media_thumb_url;
        }

        public void setMediaUrl(String media_url) {
            this.media_url = media_url;
        }

        public void setType(String type) {
            this.type = type;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(media_thumb_url);
            dest.writeString(media_url);
        }
    }

}
