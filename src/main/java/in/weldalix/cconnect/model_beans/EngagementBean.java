/*
 * Models a reply about one item's engagement: code, message and status wrap a Data carrying an id
 * and an Engagement. The Engagement holds share, like and comment counts and a liked flag. The
 * counts are strings, so callers must parse them before doing arithmetic. Data and Engagement are
 * non-static inner classes, so each instance belongs to an EngagementBean.
 */
package in.weldalix.cconnect.model_beans;

public class EngagementBean {
    private int code;
    private Data data;
    private String message;
    private String status;

    public int getCode(){
        return this.code;
    }

    public Data getData(){
        return this.data;
    }

    public String getMessage(){

        return this.message;
    }

    public String getStatus(){
        return this.status;
    }

    public void setCode(int code){
        this.code=code;
    }

    public void setData(Data data){
        this.data=data;
    }

    public void setMessage(String message){
        this.message=message;
    }

    public void setStatus(String status){
        this.status=status;
    }


    public class Data {

        public Engagement getEngagement() {
            return engagement;
        }

        public String getId() {
            return this.id;
        }

        private Engagement engagement;

        private String id;

        public void setEngagement(Engagement engagement) {
            this.engagement = engagement;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public class Engagement {

        private String share_count;
        private String like_count;
        private String comment_count;
        /**
         * Public as well as exposed by a getter and setter, so code may write it directly; it is 0
         * when never set.
         */
        public int is_liked;

        public String getShareCount() {
            return this.share_count;
        }

        public String getLikeCount() {
            return this.like_count;
        }

        public String getCommentCount() {
            return this.comment_count;
        }

        public int getIs_liked(){
            return this.is_liked;
        }

        public void setShareCount(String share_count) {
            this.share_count = share_count;
        }

        public void setLikeCount(String like_count) {
            this.like_count = like_count;
        }

        public void setCommentCount(String comment_count) {
            this.comment_count = comment_count;
        }

        public void setIs_liked(int is_liked){
            this.is_liked = is_liked;
        }


    }
}
