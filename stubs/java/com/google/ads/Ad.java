// Stand-in for the Google AdMob SDK's Ad (no registry serves that SDK; ad services are not rebuilt).
package com.google.ads;

public interface Ad {
}
