package com.ralvivan;

/**
 * Package-private and empty; visible only inside com.ralvivan.
 */
class PackageStub {
}
