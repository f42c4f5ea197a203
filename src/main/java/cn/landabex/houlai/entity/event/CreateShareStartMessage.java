package cn.landabex.houlai.entity.event;

/**
 * Asks the share preview to make the picture to share.
 */
public class CreateShareStartMessage {
}
