/*
 * Converts share content into WeChat WXMediaMessage objects, one method per content kind. Each
 * method builds the matching WX object (image, emoji, mini program, music, text, video or web
 * page) and wraps it in a message with a title and description. Where an image is available, the
 * method attaches a PNG thumbnail from ImageFileUtils.loadPngBytes. Local image and emoji files
 * are exposed to WeChat's package through AppContext.getShareUri rather than as raw paths. A null
 * return means the content cannot be sent, as with a missing cached file or non-emoji content in
 * convertContent.
 */
package app.social.channel;

import android.net.Uri;
import android.text.TextUtils;

import app.util.image.ImageFileUtils;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import app.share.content.VideoContent;
import app.share.content.EmojiContent;
import app.share.content.ImageContent;
import app.share.content.MiniProgramContent;
import app.share.content.MusicContent;
import app.share.content.LinkContent;
import app.share.content.ShareData;
import app.share.content.TextContent;
import app.AppContext;
import app.share.content.ShareTransformer;

import java.io.File;

public class WechatMessageBuilder extends ShareTransformer<WXMediaMessage> {

    public WechatMessageBuilder(String channel) {
        super(channel);
    }

    @Override
    public WXMediaMessage convertImage(ImageContent params) {
        // The file is fetched through ImageFileUtils.getCachedFile with 1024*1024*8 as its second
        // argument; a null file refuses the share.
        File attFile= ImageFileUtils.getCachedFile(params.getImage(), 1024*1024*8);
        if(null == attFile) {
            return null;
        }
        WXImageObject imageObject=new WXImageObject();
        // The path given to WeChat is a share URI for package com.tencent.mm. If no URI can be
        // made, the object has no path but the message is still returned.
        Uri uri= AppContext.getShareUri(attFile,"com.tencent.mm");
        if(null != uri) {
            imageObject.setImagePath(uri.toString());
        }

        WXMediaMessage msg=new WXMediaMessage();
        msg.mediaObject=imageObject;

        // 缩略图
        msg.thumbData=ImageFileUtils.loadPngBytes(attFile.getAbsolutePath(),150);
        // Thumbnails over 30*1024 = 30,720 bytes are dropped instead of failing the share; for
        // example, a 40,000-byte PNG leaves thumbData null. Every method here that loads a
        // thumbnail applies the same cap.
        if(null != msg.thumbData && msg.thumbData.length > 30*1024) {
            msg.thumbData=null;
        }

        return msg;
    }

    @Override
    public WXMediaMessage convertContent(ShareData params) {
        // Only EmojiContent is handled; any other generic content returns null.
        if(!(params instanceof EmojiContent)) {
            return null;
        }
        EmojiContent emoji= (EmojiContent) params;
        File attFile= ImageFileUtils.getCachedFile(emoji.getFile(), 1024*1024*8);
        if(null == attFile) {
            return null;
        }
        WXEmojiObject emojiObject=new WXEmojiObject();
        Uri uri= AppContext.getShareUri(attFile,"com.tencent.mm");
        if(null != uri) {
            emojiObject.setEmojiPath(uri.toString());
        }
        WXMediaMessage msg=new WXMediaMessage(emojiObject);
        if(!TextUtils.isEmpty(params.getTitle())) {
            msg.title = params.getTitle();
        }
        // 缩略图
        msg.thumbData=ImageFileUtils.loadPngBytes(attFile.getAbsolutePath(),150);
        if(null != msg.thumbData && msg.thumbData.length > 30*1024) {
            msg.thumbData=null;
        }

        return msg;
    }

    @Override
    public WXMediaMessage convertMiniProgram(MiniProgramContent params) {
        String path;
        // A local image path takes priority. Otherwise the path that ImageFileUtils.downloadPath
        // gives for the remote URI is used, and no thumbnail is attached when both are empty.
        if(!TextUtils.isEmpty(params.getImagePath())) {
            path=params.getImagePath();
        }
        else{
            path= ImageFileUtils.downloadPath(params.getImageUri());
        }
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.webpageUrl= params.getUrl();
        object.userName= params.getName();
        object.path= params.getPath();
        // The type string is parsed as an int, so "2" sets miniprogramType to 2. A non-numeric
        // value is ignored and the object's own default stays.
        if(!TextUtils.isEmpty(params.getType())) {
            try {
                object.miniprogramType = Integer.parseInt(params.getType());
            }catch (Exception e){}
        }

        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title= params.getTitle();
        msg.description= params.getDescription();
        if(!TextUtils.isEmpty(path)) {
            msg.thumbData = ImageFileUtils.loadPngBytes(path, 150);
            if (null != msg.thumbData && msg.thumbData.length > 30 * 1024) {
                msg.thumbData = null;
            }
        }

        return msg;
    }

    @Override
    public WXMediaMessage convertMusic(MusicContent params) {
        WXMusicObject music=new WXMusicObject();
        // The page URL fills both the normal and low-band music URLs. The media URI becomes the
        // data URL only when it starts with "http", so a local file URI is never sent.
        music.musicUrl=params.getUrl();
        music.musicLowBandUrl=params.getUrl();
        if(null != params.getMedia() && null != params.getMedia().getUri() && params.getMedia().getUri().startsWith("http")) {
            music.musicDataUrl=params.getMedia().getUri();
            music.musicLowBandDataUrl=params.getMedia().getUri();
        }
        WXMediaMessage msg=new WXMediaMessage(music);
        msg.title=params.getTitle();
        msg.description=params.getDescription();
        File attFile= ImageFileUtils.getCachedFile(params.getImage(),0);
        if(null != attFile) {
            msg.thumbData=ImageFileUtils.loadPngBytes(attFile.getAbsolutePath(),150);
            if(null != msg.thumbData && msg.thumbData.length > 30*1024) {
                msg.thumbData=null;
            }
        }
        return msg;
    }

    @Override
    public WXMediaMessage convertText(TextContent params) {
        // The text also serves as the message description.
        WXTextObject textObject=new WXTextObject();
        textObject.text=params.getText();
        WXMediaMessage msg=new WXMediaMessage();
        msg.mediaObject=textObject;
        msg.description=params.getText();
        return msg;
    }

    @Override
    public WXMediaMessage convertVideo(VideoContent params) {
        WXVideoObject video=new WXVideoObject();
        // As with music, only a media URI starting with "http" is sent as the video URL; otherwise
        // the video object has no URL.
        if(null != params.getMedia() && null != params.getMedia().getUri() && params.getMedia().getUri().startsWith("http")) {
            video.videoUrl=params.getMedia().getUri();
            video.videoLowBandUrl=params.getMedia().getUri();
        }
        WXMediaMessage msg=new WXMediaMessage(video);
        msg.title=params.getTitle();
        msg.description=params.getDescription();
        File attFile= ImageFileUtils.getCachedFile(params.getImage(),0);
        if(null != attFile) {
            msg.thumbData=ImageFileUtils.loadPngBytes(attFile.getAbsolutePath(),150);
            if(null != msg.thumbData && msg.thumbData.length > 30*1024) {
                msg.thumbData=null;
            }
        }
        return msg;
    }

    @Override
    public WXMediaMessage convertLink(LinkContent params) {
        String path;
        if(!TextUtils.isEmpty(params.getImagePath())) {
            path=params.getImagePath();
        }
        else{
            path= ImageFileUtils.downloadPath(params.getImageUri());
        }
        WXWebpageObject object=new WXWebpageObject();
        object.webpageUrl=params.getUrl();
        WXMediaMessage msg=new WXMediaMessage(object);
        msg.title=params.getTitle();
        msg.description=params.getDescription();
        if(!TextUtils.isEmpty(path)) {
            msg.thumbData = ImageFileUtils.loadPngBytes(path, 150);
            if (null != msg.thumbData && msg.thumbData.length > 30 * 1024) {
                msg.thumbData = null;
            }
        }
        return msg;
    }

}
