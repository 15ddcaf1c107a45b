/*
 * Builds the Bundles that the Tencent SDK share calls expect, choosing keys and a req_type from
 * the content kind and from whether the channel is "qzone". Content QQ cannot carry is either
 * rebuilt as a link share or answered with null, which QqChannel.doShare turns into an error
 * callback. Link shares replace music without an audio URI and video outside Qzone or without a
 * local file. Images are sent as local file paths resolved by ImageFileUtils.getFilePath. Qzone
 * link, image and video Bundles carry "imageUrl" as a string list, while the other Bundles use a
 * single string.
 */
package app.social.channel;

import android.os.Bundle;
import android.text.TextUtils;

import app.util.image.ImageFileUtils;
import app.share.content.VideoContent;
import app.share.content.ImageContent;
import app.media.ImageInfo;
import app.share.content.MiniProgramContent;
import app.share.content.MusicContent;
import app.share.content.LinkContent;
import app.share.content.ShareData;
import app.share.content.TextContent;
import app.share.content.ShareTransformer;

import java.util.ArrayList;
import java.util.List;

public class QqParamsBuilder extends ShareTransformer<Bundle> {

    public QqParamsBuilder(String channel) {
        super(channel);
    }

    @Override
    public Bundle convertImage(ImageContent params) {
        Bundle data=new Bundle();
        // Qzone takes several images. Each image that resolves to a local path is kept,
        // unresolvable ones are skipped, and if none remain the share is refused with null. For
        // example, three images of which one has no file give a two-entry list with req_type 3.
        if("qzone".equals(getChannel())) {
            ArrayList<String> urls=new ArrayList<>();
            List<ImageInfo> images= params.getImages();
            int count=images.size();
            for(int i=0;i<count;i++){
                String img=ImageFileUtils.getFilePath(images.get(i),0);
                if(null == img) {
                    continue;
                }
                urls.add(img);
            }
            if(urls.size()<1) {
                return null;
            }
            if(!TextUtils.isEmpty(params.getTitle())) {
                data.putString("summary", params.getTitle());
            }
            data.putInt("req_type", 3);
            data.putStringArrayList("imageUrl",urls);
            return data;
        }
        // QQ takes only the single image from getImage, sent as imageLocalUrl with req_type 5.
        String img=ImageFileUtils.getFilePath(params.getImage(),0);
        if(null == img) {
            return null;
        }
        data.putInt("req_type", 5);
        data.putString("imageLocalUrl",img);
        return data;
    }

    @Override
    public Bundle convertContent(ShareData params) {
        // 不支持
        return null;
    }

    @Override
    public Bundle convertMiniProgram(MiniProgramContent params) {
        Bundle data=new Bundle();
        if("qzone".equals(getChannel())) {
            data.putString("title", params.getTitle());
            data.putString("targetUrl", params.getUrl());

            // A remote image URI is preferred. The local path is used only when it is set and
            // getFilePath can resolve the image; otherwise no image key is written. The music and
            // link builders below follow the same rule.
            if(!TextUtils.isEmpty(params.getImageUri())) {
                data.putString("imageUrl", params.getImageUri());
            }
            else if(!TextUtils.isEmpty(params.getImagePath()) && null != ImageFileUtils.getFilePath(params.getImage(),0)) {
                data.putString("imageUrl", params.getImagePath());
            }

            if (!TextUtils.isEmpty(params.getDescription())) {
                data.putString("summary", params.getDescription());
            }

            // Both channels build the same mini-program Bundle with req_type 7; for Qzone that
            // type sends doShare to publishToQzone.
            data.putString("mini_program_appid", params.getAppid());
            data.putString("mini_program_path", params.getPath());
            if (!TextUtils.isEmpty(params.getType())) {
                data.putString("mini_program_type", params.getType());
            }
            data.putInt("req_type", 7);
            return data;
        }
        data.putString("title", params.getTitle());
        data.putString("targetUrl", params.getUrl());

        if(!TextUtils.isEmpty(params.getImageUri())) {
            data.putString("imageUrl", params.getImageUri());
        }
        else if(!TextUtils.isEmpty(params.getImagePath()) && null != ImageFileUtils.getFilePath(params.getImage(),0)) {
            data.putString("imageUrl", params.getImagePath());
        }

        if (!TextUtils.isEmpty(params.getDescription())) {
            data.putString("summary", params.getDescription());
        }
        data.putString("mini_program_appid", params.getAppid());
        data.putString("mini_program_path", params.getPath());
        if (!TextUtils.isEmpty(params.getType())) {
            data.putString("mini_program_type", params.getType());
        }
        data.putInt("req_type", 7);
        return data;
    }

    @Override
    public Bundle convertMusic(MusicContent params) {
        // Music becomes a link share when there is no audio URI or the target is Qzone. Otherwise
        // req_type 2 carries the URI as audio_url next to the page URL.
        if(null == params.getMedia() || TextUtils.isEmpty(params.getMedia().getUri()) || "qzone".equals(getChannel())) {
            // 转换成链接分享
            return convertLink(params);
        }
        Bundle data=new Bundle();
        data.putInt("req_type", 2);
        data.putString("title",params.getTitle());
        data.putString("targetUrl",params.getUrl());
        data.putString("audio_url",params.getMedia().getUri());

        if(!TextUtils.isEmpty(params.getDescription())) {
            data.putString("summary", params.getDescription());
        }
        if(!TextUtils.isEmpty(params.getImageUri())) {
            data.putString("imageUrl", params.getImageUri());
        }
        else if(!TextUtils.isEmpty(params.getImagePath()) && null != ImageFileUtils.getFilePath(params.getImage(),0)) {
            data.putString("imageUrl", params.getImagePath());
        }
        return data;
    }

    @Override
    public Bundle convertText(TextContent params) {
        // Only Qzone gets a text Bundle (req_type 3 with the text as summary). QQ text is sent by
        // QqChannel.share as an intent, so null here is expected.
        if(!"qzone".equals(getChannel())) {
            // 不支持
            return null;
        }
        Bundle data=new Bundle();
        data.putInt("req_type", 3);
        data.putString("summary", params.getText());
        return data;
    }

    @Override
    public Bundle convertVideo(VideoContent params) {
        // A native video Bundle is built only for Qzone, and only when the media resolves to a
        // local file path. Every other case falls back to a link share, for example a QQ target or
        // a media item with no file.
        if(null == params.getMedia() || !"qzone".equals(getChannel())) {
            // 不支持
            return convertLink(params);
        }
        String path=ImageFileUtils.getFilePath(params.getMedia(),0);
        if(TextUtils.isEmpty(path)) {
            return convertLink(params);
        }
        Bundle data=new Bundle();
        data.putInt("req_type", 4);
        // The cover image path, when present, is wrapped in a one-element list.
        if(!TextUtils.isEmpty(params.getImagePath())) {
            ArrayList<String> imgs=new ArrayList<>();
            imgs.add(params.getImagePath());
            data.putStringArrayList("imageUrl", imgs);
        }
        if(!TextUtils.isEmpty(params.getDescription())) {
            data.putString("summary", params.getDescription());
        }
        data.putString("videoPath",path);
        return data;
    }

    @Override
    public Bundle convertLink(LinkContent params) {
        Bundle data=new Bundle();
        // Both channels use req_type 1 with title, targetUrl and an optional summary. They differ
        // only in the image, which Qzone takes as a list and QQ as a single string, both chosen by
        // the URI-before-local-path rule.
        if("qzone".equals(getChannel())) {
            data.putInt("req_type", 1);
            data.putString("title",params.getTitle());
            data.putString("targetUrl",params.getUrl());
            if(!TextUtils.isEmpty(params.getDescription())) {
                data.putString("summary", params.getDescription());
            }
            ArrayList<String> imgs=new ArrayList<>();
            if(!TextUtils.isEmpty(params.getImageUri())) {
                imgs.add(params.getImageUri());
            }
            else if(!TextUtils.isEmpty(params.getImagePath()) && null != ImageFileUtils.getFilePath(params.getImage(),0)) {
                imgs.add(params.getImagePath());
            }
            if(imgs.size()>0) {
                data.putStringArrayList("imageUrl", imgs);
            }
            return data;
        }
        data.putInt("req_type", 1);
        data.putString("title",params.getTitle());
        data.putString("targetUrl",params.getUrl());
        if(!TextUtils.isEmpty(params.getDescription())) {
            data.putString("summary", params.getDescription());
        }
        if(!TextUtils.isEmpty(params.getImageUri())) {
            data.putString("imageUrl", params.getImageUri());
        }
        else if(!TextUtils.isEmpty(params.getImagePath()) && null != ImageFileUtils.getFilePath(params.getImage(),0)) {
            data.putString("imageUrl", params.getImagePath());
        }
        return data;
    }
}
