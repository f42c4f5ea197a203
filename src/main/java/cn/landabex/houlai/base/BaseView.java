package cn.landabex.houlai.base;

/**
 * A screen: every activity and fragment host hands itself on to the service beans as the
 * RequestService that sends their requests.
 */
public interface BaseView extends RequestService {
}
