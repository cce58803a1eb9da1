package com.quavilor.android.service.tapToUnlock;

/**
 * Base class for detectors.
 */
abstract public class DetectorBase{

}
