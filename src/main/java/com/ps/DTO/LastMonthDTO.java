package com.ps.DTO;

/** An element of OrderDetailInfo's lists. */
public class LastMonthDTO {
}
