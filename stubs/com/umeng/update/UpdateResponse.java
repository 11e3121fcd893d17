// Stand-in for Umeng's update SDK (no registry serves it): the description of an update.
package com.umeng.update;

public class UpdateResponse {
}
