package app.player3;

/**
 * 视频播放器类型常量接口
 * 定义各种播放器类型的常量
 */
public interface PlayerTypes {

    // 未设置类型
    int TYPE_UNSET = -2;
    // 自动选择类型
    int TYPE_AUTO = -1;

    // 下面是可选类型常量定义
    // 系统播放器
    int TYPE_SYSTEM = 1;

    // IJK播放器
    int TYPE_IJK = 2;

    // ExoPlayer播放器
    int TYPE_EXO = 3;

    // 第四播放器
    int TYPE_FOURTH = 4;


    // 第五播放器
    int TYPE_FIFTH = 5;
}
