package app.share.content;

/**
 * Stand-in (written for the build): turns share content into what one channel's SDK takes (a Bundle for QQ, a
 * message for WeChat, ...). transform() picks the convert method by the kind of content; a null result means
 * the channel can not share it. The tree also names it DataTransformer.
 */
public abstract class ShareTransformer<T> {

    public final String channel;

    public ShareTransformer(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public T transform(ShareData data) {
        if (data instanceof VideoContent) {
            return convertVideo((VideoContent) data);
        } else if (data instanceof MusicContent) {
            return convertMusic((MusicContent) data);
        } else if (data instanceof MiniProgramContent) {
            return convertMiniProgram((MiniProgramContent) data);
        } else if (data instanceof LinkContent) {
            return convertLink((LinkContent) data);
        } else if (data instanceof ImageContent) {
            return convertImage((ImageContent) data);
        } else if (data instanceof TextContent) {
            return convertText((TextContent) data);
        }
        return convertContent(data);
    }

    public abstract T convertImage(ImageContent params);

    /** Content of no kind above (e.g. an emoji). */
    public abstract T convertContent(ShareData params);

    public abstract T convertMiniProgram(MiniProgramContent params);

    public abstract T convertMusic(MusicContent params);

    public abstract T convertText(TextContent params);

    public abstract T convertVideo(VideoContent params);

    public abstract T convertLink(LinkContent params);
}
