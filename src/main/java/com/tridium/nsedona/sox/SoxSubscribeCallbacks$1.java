package com.tridium.nsedona.sox;
