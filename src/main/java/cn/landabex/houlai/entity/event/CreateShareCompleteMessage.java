package cn.landabex.houlai.entity.event;

/**
 * Posted when the share picture is ready.
 */
public class CreateShareCompleteMessage {
}
