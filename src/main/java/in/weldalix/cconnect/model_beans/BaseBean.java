/*
 * Holds a page of items: a DataBean list plus a next string, with plain accessors. DataBean and
 * its nested MediaBean and MainMedia are Parcelable. Each writeToParcel writes fields in a fixed
 * order, and the matching Parcel constructor, reached through CREATOR, reads them back in exactly
 * that order, so the two must be edited together. DataBean writes its two media objects with
 * writeParcelable, so unparcelling one rebuilds both. BaseBean itself does not implement
 * Parcelable.
 */
package in.weldalix.cconnect.model_beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BaseBean {
    private String next;
    /**
     * Stored and returned as the same list object with no copy, so changes made by a caller show
     * up here.
     */
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public String getNext() {
        return next;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * Static nested, so it can be created without a BaseBean. The public no-arg constructor builds
     * an empty one whose fields default to null, 0 and false.
     */
    public static class DataBean implements Parcelable {
        /**
         * Fields are package-private, so other classes in model_beans can read them without the
         * getters.
         */
        String id;
        int store_id;
        String title;
        boolean verified;
        String thumb_image;
        String highlights;
        String content_description;
        /**
         * created_time and created_at are kept side by side with no conversion between them, and
         * each setter changes only its own field.
         */
        long created_time;
        String created_at;
        int is_deleted;
        int is_active;
        /**
         * Mind the naming: media_url holds a MediaBean returned by getMedia, while media holds a
         * MainMedia returned by getMainMedia.
         */
        MediaBean media_url;
        MainMedia media;

        /**
         * Read order is id, title, verified, highlights, content_description, store_id,
         * thumb_image, media_url, media, created_time, created_at, is_deleted, is_active, matching
         * writeToParcel. Reading one slot with the wrong type shifts every later field.
         */
        protected DataBean(Parcel in) {
            this.id = in.readString();
            this.title = in.readString();
            // verified travels as one byte, and any nonzero value reads back as true.
            this.verified = in.readByte() != 0;
            this.highlights = in.readString();
            this.content_description = in.readString();
            this.store_id = in.readInt();
            this.thumb_image = in.readString();
            // A null written by writeParcelable reads back as null. The nested class's loader is
            // passed so the parcelable class can be found.
            this.media_url= in.readParcelable(MediaBean.class.getClassLoader());
            this.media= in.readParcelable(MainMedia.class.getClassLoader());
            this.created_time = in.readLong();
            this.created_at = in.readString();
            this.is_deleted = in.readInt();
            this.is_active = in.readInt();

        }


        public DataBean(){

        }

        /**
         * Parcel looks up this static CREATOR field by name to rebuild instances through the
         * protected constructor.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public String getCreated_at() {
            return created_at;
        }

        public long getCreated_time() {
            return this.created_time;
        }

        /**
         * getDescription and setDescription work on content_description.
         */
        public String getDescription() {
            return this.content_description;
        }

        public String getHighlights() {
            return this.highlights;
        }

        public String getId() {
            return this.id;
        }

        public int getIs_active() {
            return is_active;
        }

        public int getIs_deleted() {
            return is_deleted;
        }
        public MainMedia getMainMedia() {
            return this.media;
        }

        public MediaBean getMedia() {
            return this.media_url;
        }

        public int getStore_id() {
            return this.store_id;
        }

        public String getThumb_image() {
            return this.thumb_image;
        }

        public String getTitle() {
            return this.title;
        }

        public boolean isVerified() {
            return this.verified;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setCreated_time(long created_time) {
            this.created_time = created_time;
        }

        public void setDescription(String content_description) {
            this.content_description = content_description;
        }

        public void setHighlights(String highlights) {
            this.highlights = highlights;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_active(int is_active) {
            this.is_active = is_active;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }
        public void setMainMedia(MainMedia media) {
            this.media = media;
        }

        public void setMedia(MediaBean media) {
            this.media_url = media;
        }

        public void setStore_id(int store_id) {
            this.store_id = store_id;
        }

        public void setThumb_image(String thumb_image) {
            this.thumb_image = thumb_image;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVerified(boolean verified) {
            this.verified = verified;
        }

        /**
         * Returns 0 because none of these fields are file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
            dest.writeString(this.highlights);
            dest.writeString(this.content_description);
            dest.writeInt(this.store_id);
            dest.writeString(this.thumb_image);
            // flags are passed on to the nested parcelables, and a null one is written as a null
            // marker rather than failing.
            dest.writeParcelable(this.media_url,flags);
            dest.writeParcelable(this.media,flags);
            dest.writeLong(this.created_time);
            dest.writeString(this.created_at);
            dest.writeInt(this.is_deleted);
            dest.writeInt(this.is_active);
        }

        /**
         * Five image and video strings. Its only constructor takes a Parcel, so code in other
         * packages cannot create one with new except from a subclass.
         */
        public static class MediaBean implements Parcelable{
            String news_reference;
            String video;

            /**
             * The order news_reference, video, square, horizontal, vertical must match
             * writeToParcel below.
             */
            protected MediaBean(Parcel in) {
                this.news_reference = in.readString();
                this.video=in.readString();
                this.square=in.readString();
                this.horizontal=in.readString();
                this.vertical=in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.news_reference);
                dest.writeString(this.video);
                dest.writeString(this.square);
                dest.writeString(this.horizontal);
                dest.writeString(this.vertical);
            }

            /**
             * Declared after the methods but set in the constructor above; unlike the first two
             * fields, these are private.
             */
            private String square;
            private String horizontal;
            private String vertical;

            public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
                @Override
                public MediaBean createFromParcel(Parcel in) {
                    return new MediaBean(in);
                }

                @Override
                public MediaBean[] newArray(int size) {
                    return new MediaBean[size];
                }
            };

            public String getHorizontal() {
                return this.horizontal;
            }

            public String getNews_reference() {
                return this.news_reference;
            }

            public String getSquare() {
                return this.square;
            }

            public String getVertical() {
                return this.vertical;
            }

            public String getVideo() {
                return this.video;
            }

            public void setHorizontal(String horizontal) {
                this.horizontal = horizontal;
            }

            public void setNews_reference(String news_reference) {
                this.news_reference = news_reference;
            }

            public void setSquare(String square) {
                this.square = square;
            }

            public void setVertical(String vertical) {
                this.vertical = vertical;
            }

            public void setVideo(String video) {
                this.video = video;
            }
        }

        /**
         * Like MediaBean, it is constructed only from a Parcel and holds three strings.
         */
        public static class MainMedia implements Parcelable{

            String news_reference;
            String video;
            String news_source_title;

            /**
             * Reads news_reference, news_source_title, video, which differs from the field
             * declaration order but matches writeToParcel; the written order is what counts.
             */
            protected MainMedia(Parcel in) {
                this.news_reference = in.readString();
                this.news_source_title = in.readString();
                this.video = in.readString();
            }

            public static final Creator<MainMedia> CREATOR = new Creator<MainMedia>() {
                @Override
                public MainMedia createFromParcel(Parcel in) {
                    return new MainMedia(in);
                }

                @Override
                public MainMedia[] newArray(int size) {
                    return new MainMedia[size];
                }
            };

            public String getNews_reference() {
                return news_reference;
            }

            public String getNews_source_title() {
                return news_source_title;
            }

            public String getVideo() {
                return video;
            }

            public void setNews_reference(String news_reference) {
                this.news_reference = news_reference;
            }

            public void setNews_source_title(String news_source_title) {
                this.news_source_title = news_source_title;
            }

            public void setVideo(String video){
                this.video=video;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(news_reference);
                dest.writeString(news_source_title);
                dest.writeString(video);

            }
        }

    }
}
