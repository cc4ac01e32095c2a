package com.simple.media.muxer
