// Stand-in for the ESB utilities: a listener that ignores every notification.
package com.progress.sonic.utilities.mfutils;

import com.bradetec.deploy.IArtifactNotificationListener;

public class NullArtifactNotificationListener implements IArtifactNotificationListener {
}
